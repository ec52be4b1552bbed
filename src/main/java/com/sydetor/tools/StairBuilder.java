/*
 * Generates stair layouts as lists of typed cells: straight flights from buildStairs, and
 * square-ring spirals from buildSpiral, which walks the cells from ringPositions. Each result
 * mixes STEP, RAILING, PILLAR and AIR entries, so a caller can place treads, rails and pillars and
 * clear headroom from one list. findSupports takes such a list afterwards and lists filler columns
 * under its STEP entries. Every size goes through checkRange first, so values outside the MAX_
 * limits throw IllegalArgumentException before any list is built.
 */
package com.sydetor.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public final class StairBuilder {
    /**
     * Inclusive upper bounds passed to checkRange; each call site sets its own lower bound, so
     * headroom may be 0 while steps and width start at 1.
     */
    public static final int MAX_STEPS = 64;
    public static final int MAX_WIDTH = 9;
    public static final int MAX_HEADROOM = 6;
    public static final int MAX_SPIRAL_HEIGHT = 128;
    public static final int MAX_SPIRAL_RADIUS = 3;
    public static final int MAX_SPIRAL_HEADROOM = 4;
    public static final int MAX_SUPPORT_DEPTH = 64;

    public enum StairPart {
        STEP, RAILING, PILLAR, AIR
    }

    /**
     * facing is set only on STEP entries; railing, air and pillar cells carry null.
     */
    public record StairStep(GridOffset position, StairPart part, CompassDirection facing) {
    }

    private StairBuilder() {
    }

    public static List<StairStep> buildStairs(GridOffset origin,
                                              CompassDirection direction,
                                              int steps,
                                              int width,
                                              boolean railing,
                                              int headroom) {
        checkRange("steps", steps, 1, MAX_STEPS);
        checkRange("width", width, 1, MAX_WIDTH);
        checkRange("headroom", headroom, 0, MAX_HEADROOM);

        // The tread row runs across the flight along right; first..last spans exactly width
        // columns, with the extra column on the right when width is even, e.g. width 4 gives -1..2
        // and width 1 gives 0..0.
        CompassDirection right = direction.turnRight();
        int first = -(width - 1) / 2;
        int last = width / 2;
        List<StairStep> result = new ArrayList<>();
        for (int rise = 0; rise < steps; rise++) {
            // Each step sits rise cells along direction and rise blocks up, so the flight climbs
            // one block per block of run.
            GridOffset ahead = direction.offset(origin, rise);
            GridOffset centre = ahead.offsetBy(0, rise, 0);
            for (int cross = first; cross <= last; cross++) {
                GridOffset tread = right.offset(centre, cross);
                result.add(new StairStep(tread, StairPart.STEP, direction));
                // Rails go on top of the two outer treads only when there are at least three
                // columns, keeping a middle to walk on; above a rail the air starts one block
                // higher so it does not cover the rail.
                boolean rail = railing && width >= 3 && (cross == first || cross == last);
                if (rail) {
                    result.add(new StairStep(
                            tread.offsetBy(0, 1, 0), StairPart.RAILING, null));
                }
                for (int up = rail ? 2 : 1; up <= headroom; up++) {
                    result.add(new StairStep(
                            tread.offsetBy(0, up, 0), StairPart.AIR, null));
                }
            }
            // Flights of one or two columns get their rails on the cells just outside the tread
            // row instead, one block up on each side.
            if (railing && width < 3) {
                result.add(new StairStep(
                        right.offset(centre, first - 1).offsetBy(0, 1, 0),
                        StairPart.RAILING, null));
                result.add(new StairStep(
                        right.offset(centre, last + 1).offsetBy(0, 1, 0),
                        StairPart.RAILING, null));
            }
        }
        return result;
    }

    public static List<StairStep> buildSpiral(GridOffset origin,
                                              int height,
                                              int radius,
                                              boolean clockwise,
                                              CompassDirection start,
                                              boolean pillar,
                                              int headroom) {
        checkRange("height", height, 1, MAX_SPIRAL_HEIGHT);
        checkRange("radius", radius, 1, MAX_SPIRAL_RADIUS);
        checkRange("headroom", headroom, 0, MAX_SPIRAL_HEADROOM);

        List<GridOffset> ring = ringPositions(radius, clockwise, start);
        List<StairStep> result = new ArrayList<>();
        for (int rise = 0; rise < height; rise++) {
            // The ring repeats every 8 * radius steps, so a tall spiral winds round several times;
            // each tread faces the next ring cell, which is the walking direction.
            GridOffset tread = ring.get(rise % ring.size());
            GridOffset next = ring.get((rise + 1) % ring.size());
            GridOffset position = origin.offsetBy(tread.x(), rise, tread.z());
            CompassDirection facing = CompassDirection.fromDelta(next.x() - tread.x(), next.z() - tread.z());
            result.add(new StairStep(position, StairPart.STEP, facing));
            for (int up = 1; up <= headroom; up++) {
                result.add(new StairStep(position.offsetBy(0, up, 0), StairPart.AIR, null));
            }
        }
        // The pillar fills the centre column, which the ring never touches because radius is at
        // least 1.
        if (pillar) {
            for (int rise = 0; rise < height; rise++) {
                result.add(new StairStep(origin.offsetBy(0, rise, 0), StairPart.PILLAR, null));
            }
        }
        return result;
    }

    /**
     * The cells of a square ring of the given radius around (0, 0, 0), in walking
     * order, rotated so that the cell in the start direction comes first.
     */
    public static List<GridOffset> ringPositions(int radius, boolean clockwise, CompassDirection start) {
        checkRange("radius", radius, 1, MAX_SPIRAL_RADIUS);
        List<GridOffset> result = new ArrayList<>(8 * radius);
        // Each of the four sides is 2 * radius cells long and starts at a corner, so no corner
        // repeats: radius 1 gives (-1,-1),(0,-1),(1,-1),(1,0),(1,1),(0,1),(-1,1),(-1,0).
        for (int i = 0; i < 2 * radius; i++) {
            result.add(new GridOffset(-radius + i, 0, -radius));
        }
        for (int i = 0; i < 2 * radius; i++) {
            result.add(new GridOffset(radius, 0, -radius + i));
        }
        for (int i = 0; i < 2 * radius; i++) {
            result.add(new GridOffset(radius - i, 0, radius));
        }
        for (int i = 0; i < 2 * radius; i++) {
            result.add(new GridOffset(-radius, 0, radius - i));
        }
        if (!clockwise) {
            Collections.reverse(result);
        }
        // front is the middle of the side that start points to; rotating by minus its index moves
        // it to position 0 and keeps the walking order.
        GridOffset front = new GridOffset(
                start.getDx() * radius, 0, start.getDz() * radius);
        Collections.rotate(result, -result.indexOf(front));
        return result;
    }

    /**
     * Support cells below each step, going down at most supportDepth blocks and
     * stopping at the first cell that is part of the stair, already listed, or blocked.
     */
    public static List<GridOffset> findSupports(List<StairStep> steps,
                                                int supportDepth,
                                                Predicate<GridOffset> blocked) {
        checkRange("support_depth", supportDepth, 0, MAX_SUPPORT_DEPTH);
        // Every listed cell, air and railings included, stops a column, so supports never fill
        // cleared headroom or overlap the stair.
        Set<GridOffset> occupied = new HashSet<>();
        for (StairStep step : steps) occupied.add(step.position());
        // Insertion order keeps each step's column together from the top down, and the set stops a
        // cell shared by two columns from being listed twice.
        Set<GridOffset> columns = new LinkedHashSet<>();
        for (StairStep step : steps) {
            if (step.part() != StairPart.STEP) continue;
            for (int drop = 1; drop <= supportDepth; drop++) {
                GridOffset cell = step.position().offsetBy(0, -drop, 0);
                if (occupied.contains(cell) || columns.contains(cell) || blocked.test(cell)) break;
                columns.add(cell);
            }
        }
        return List.copyOf(columns);
    }

    private static void checkRange(String name, int value, int min, int max) {
        if (value < min || value > max) {
            throw new IllegalArgumentException(name + " must be " + min + ".." + max
                    + ", got " + value + ".");
        }
    }
}
