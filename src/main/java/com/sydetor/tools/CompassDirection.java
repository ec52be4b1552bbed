/*
 * A four-way horizontal direction with its unit x and z step, where north is -z and east is +x.
 * Turning relies on the declared order NORTH, EAST, SOUTH, WEST, so ordinal arithmetic modulo 4
 * steps clockwise.
 */
package com.sydetor.tools;

import java.util.Locale;

/**
 * The four horizontal directions, in clockwise order starting at north.
 */
public enum CompassDirection {
    NORTH(0, -1),
    EAST(1, 0),
    SOUTH(0, 1),
    WEST(-1, 0);

    private final int dx;
    private final int dz;

    CompassDirection(int dx, int dz) {
        this.dx = dx;
        this.dz = dz;
    }

    public int getDx() { return dx; }
    public int getDz() { return dz; }
    public boolean isAlongX() { return dx != 0; }

    public CompassDirection turnRight() {
        // Example: WEST (ordinal 3) plus 1 wraps to 0, which is NORTH.
        return values()[(ordinal() + 1) % 4];
    }

    public CompassDirection turnLeft() {
        // Adding 3 steps back one place modulo 4 without producing a negative remainder.
        return values()[(ordinal() + 3) % 4];
    }

    public CompassDirection opposite() {
        return values()[(ordinal() + 2) % 4];
    }

    public GridOffset offset(GridOffset origin, int distance) {
        // Only x and z move; a negative distance steps the opposite way.
        return origin.offsetBy(dx * distance, 0, dz * distance);
    }

    /** The direction of a one-block horizontal step. */
    public static CompassDirection fromDelta(int dx, int dz) {
        // Only unit steps match, so (1, 1) or (2, 0) throws.
        for (CompassDirection direction : values()) {
            if (direction.dx == dx && direction.dz == dz) {
                return direction;
            }
        }
        throw new IllegalArgumentException(
                "(" + dx + ", " + dz + ") is not a one-block move north, south, east or west.");
    }

    /** Case-insensitive, ignoring surrounding whitespace. */
    public static CompassDirection parse(String value) {
        // A null value becomes an empty word, which matches no name, so the method throws.
        String word = value == null ? "" : value.strip().toUpperCase(Locale.ROOT);
        for (CompassDirection direction : values()) {
            if (direction.name().equals(word)) {
                return direction;
            }
        }
        throw new IllegalArgumentException(
                "A direction must be north, south, east or west, got '" + value + "'.");
    }
}
