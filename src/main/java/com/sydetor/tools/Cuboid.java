package com.sydetor.tools;

import java.util.function.Consumer;

/**
 * An axis-aligned block box in grid space, both corners inclusive: sizes,
 * block counts and per-block iteration for fills.
 */
public record Cuboid(GridOffset min, GridOffset max) {

    public enum FillMode { SOLID, HOLLOW, OUTLINE }

    /** The normalized box spanning both corners — order-agnostic. */
    public static Cuboid of(GridOffset one, GridOffset other) {
        return new Cuboid(
                new GridOffset(Math.min(one.x(), other.x()), Math.min(one.y(), other.y()), Math.min(one.z(), other.z())),
                new GridOffset(Math.max(one.x(), other.x()), Math.max(one.y(), other.y()), Math.max(one.z(), other.z())));
    }

    public GridOffset getMin() {
        return min;
    }

    public GridOffset getMax() {
        return max;
    }

    public long width() {
        // Widened to long before subtracting so full int ranges do not overflow.
        return (long) max.x() - min.x() + 1;
    }

    public long height() {
        return (long) max.y() - min.y() + 1;
    }

    public long depth() {
        return (long) max.z() - min.z() + 1;
    }

    public long volume() {
        return width() * height() * depth();
    }

    /**
     * Blocks a fill places. HOLLOW clamps the interior at zero for thin boxes.
     */
    public long countBlocks(FillMode mode) {
        long w = width(), h = height(), d = depth();
        return switch (mode) {
            case SOLID -> volume();
            // Subtracts the interior; a box 2 thick in any axis has none, so it counts as SOLID.
            case HOLLOW -> volume() - Math.max(0, w - 2) * Math.max(0, h - 2) * Math.max(0, d - 2);
            case OUTLINE -> {
                /* A side of length 1 has one end block instead of two. */
                long fx = w == 1 ? 1 : 2;
                long fy = h == 1 ? 1 : 2;
                long fz = d == 1 ? 1 : 2;
                // Example: a 3x3x3 box gives 8 corners plus 4 on each of the three edge groups, 20
                // in all.
                yield fx * fy * fz            // corners
                        + fx * fy * (d - fz)  // edges along z
                        + fx * (h - fy) * fz  // edges along y
                        + (w - fx) * fy * fz; // edges along x
            }
        };
    }

    /**
     * The blocks a fill places, in x, then y, then z order: SOLID every block,
     * HOLLOW every block on a face of the box, OUTLINE every block on an edge.
     */
    public void forEachBlock(FillMode mode, Consumer<GridOffset> visit) {
        for (int x = min.x(); x <= max.x(); x++) {
            for (int y = min.y(); y <= max.y(); y++) {
                for (int z = min.z(); z <= max.z(); z++) {
                    boolean onX = x == min.x() || x == max.x();
                    boolean onY = y == min.y() || y == max.y();
                    boolean onZ = z == min.z() || z == max.z();
                    boolean frame = switch (mode) {
                        case SOLID -> true;
                        // A block on any face belongs to the shell.
                        case HOLLOW -> onX || onY || onZ;
                        /* An edge block sits on the boundary in at least two
                         * coordinates: edges and corners. */
                        case OUTLINE -> (onX ? 1 : 0) + (onY ? 1 : 0) + (onZ ? 1 : 0) >= 2;
                    };
                    if (frame) {
                        visit.accept(new GridOffset(x, y, z));
                    }
                }
            }
        }
    }
}
