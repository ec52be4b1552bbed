/*
 * Six unit steps along the world axes, with lookups for the reverse direction and for whether a
 * direction stays level.
 */
package com.sydetor.tools;

import java.util.List;

/**
 * The six directions in the world.
 *
 * NORTH is -z, EAST is +x.
 */
public enum Face {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    /**
     * Clockwise from north, unlike the declaration order, so the ordinals of the constants cannot
     * be used to turn.
     */
    public static final List<Face> HORIZONTAL = List.of(NORTH, EAST, SOUTH, WEST);

    private final int dx;
    private final int dy;
    private final int dz;

    Face(int dx, int dy, int dz) {
        this.dx = dx;
        this.dz = dz;
        this.dy = dy;
    }

    public int getDx() {
        return dx;
    }

    public int getDy() {
        return dy;
    }

    public int getDz() {
        return dz;
    }

    public GridOffset toVector() {
        return new GridOffset(dx, dy, dz);
    }

    public Face opposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    public boolean isHorizontal() {
        // Only DOWN and UP have a nonzero dy, so this is true for exactly the four compass faces.
        return dy == 0;
    }
}
