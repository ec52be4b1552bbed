package com.sydetor.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure geometry for "vault the opening between two blocks": the block profile
 * of a regular arch (round, pointed, segmental, flat) and its placements from
 * {@code from} to {@code to}, extended into depth. No Minecraft dependency.
 *
 * <p>Cells inside the shape's curve (and the whole springline row) are the
 * opening; cells inside the curve grown by the thickness, or next to an
 * opening cell, form the ring; with a keystone, ring cells within one block of
 * the centre line become the keystone. Width counts whole blocks
 * ({@code from == to} on the span axis still spans one block).
 */
public final class ArchGeometry {

    public enum ArchShape { ROUND, POINTED, SEGMENTAL, FLAT }

    public enum StoneKind { RING, KEYSTONE, OPENING }

    /** One cell of the profile. x=0 is the opening's first column, y=0 the springline. */
    public record ArchCell(int x, int y, StoneKind kind) {}

    /** The block profile of one opening, y=0 along the springline. */
    public record ArchProfile(int width, int height, List<ArchCell> cells) {}

    /** One placed arch block and its part. */
    public record Placement(GridOffset at, StoneKind part) {}

    /** A planned arch: the block placements plus their bounds. */
    public record ArchPlan(List<Placement> placements, ArchProfile profile, Cuboid bounds) {
    }

    /** Parameter limits. */
    public static final int MAX_WIDTH = 64;
    public static final int MAX_RISE = 64;
    public static final int MAX_THICKNESS = 4;
    public static final int MAX_DEPTH = 16;

    private ArchGeometry() {
    }

    /**
     * The rise derived from {@code width} for each shape.
     */
    public static int defaultRise(ArchShape shape, int width) {
        return switch (shape) {
            case ROUND -> Math.max(1, width / 2);
            // The rise of an equilateral pointed arch: width 10 gives round(8.66) = 9.
            case POINTED -> Math.max(1, (int) Math.round(width * Math.sqrt(3.0) / 2.0));
            case SEGMENTAL -> Math.max(1, width / 4);
            case FLAT -> 1;
        };
    }

    /**
     * The block profile of an arch of the given width: opening cells inside
     * the curve plus the whole springline row y=0, and ring (or keystone)
     * cells around them, reaching up to {@code thickness} blocks beyond each
     * side. The profile's height is one above the highest opening row.
     */
    public static ArchProfile buildProfile(int width, ArchShape shape, int rise, int thickness,
                                           boolean keystone) {
        requireRange("width", width, 1, MAX_WIDTH);
        requireRange("rise", rise, 1, MAX_RISE);
        requireRange("thickness", thickness, 1, MAX_THICKNESS);

        ArchCurve curve = ArchCurve.curveFor(shape, width, rise);
        // Rows above the rise leave room for the ring thickness over the crown.
        int height = rise + thickness;
        boolean[][] open = new boolean[width][height];
        for (int x = 0; x < width; x++) {
            // Offset from the centre line; an even width puts the centre between two columns, so
            // width 4 gives -1.5, -0.5, 0.5, 1.5.
            double dx = x - (width - 1) / 2.0;
            for (int y = 0; y < height; y++) {
                // Cells are tested at their vertical midpoint; row 0 is always open, so the
                // springline row is fully open whatever the curve.
                open[x][y] = y == 0 || curve.covers(dx, y + 0.5, 0.0);
            }
        }
        List<ArchCell> cells = new ArrayList<>();
        int top = 0;
        // Ring columns reach thickness blocks past each end of the opening.
        for (int y = 0; y < height; y++) {
            for (int x = -thickness; x < width + thickness; x++) {
                double dx = x - (width - 1) / 2.0;
                if (isOpen(open, x, y)) {
                    cells.add(new ArchCell(x, y, StoneKind.OPENING));
                    // Tracks the highest opening row so the profile height excludes ring rows
                    // above it.
                    top = Math.max(top, y + 1);
                } else if (curve.covers(dx, y + 0.5, thickness)
                        || isOpen(open, x - 1, y) || isOpen(open, x + 1, y)
                        || isOpen(open, x, y - 1)) {
                    cells.add(new ArchCell(x, y,
                            keystone && Math.abs(dx) < 1.0 ? StoneKind.KEYSTONE : StoneKind.RING));
                }
            }
        }
        return new ArchProfile(width, top, List.copyOf(cells));
    }

    private static boolean isOpen(boolean[][] open, int x, int y) {
        // Rows are never above height, so only the lower bound of y needs checking.
        return x >= 0 && x < open.length && y >= 0 && open[x][y];
    }

    /**
     * Plans the arch between {@code from} and {@code to} (same y = the
     * springline, spanning along x or z), extended {@code depth} blocks across
     * the span axis, towards positive coordinates when {@code alongPositive}.
     * The profile's y=0 row lands on the springline; opening cells are only
     * placed with {@code includeOpening}.
     */
    public static ArchPlan planOpening(GridOffset from, GridOffset to, ArchShape shape, int rise,
                                       int thickness, int depth, boolean alongPositive,
                                       boolean keystone, boolean includeOpening) {
        if (from.y() != to.y()) {
            throw new IllegalArgumentException(
                    "from and to must have the same y (the springline), got y=" + from.y()
                            + " and y=" + to.y() + ".");
        }
        if (from.x() != to.x() && from.z() != to.z()) {
            throw new IllegalArgumentException(
                    "The opening must run along x or along z: from and to must share their x or their z, got "
                            + from.x() + ' ' + from.z() + " and " + to.x() + ' ' + to.z() + '.');
        }
        requireRange("depth", depth, 1, MAX_DEPTH);

        // When from equals to, the span is taken along x with width 1.
        boolean alongX = from.x() != to.x() || from.z() == to.z();
        int start = alongX ? Math.min(from.x(), to.x()) : Math.min(from.z(), to.z());
        // Inclusive ends: from x=3 to x=7 is 5 blocks wide.
        int width = alongX ? Math.abs(to.x() - from.x()) + 1 : Math.abs(to.z() - from.z()) + 1;
        if (width > MAX_WIDTH) {
            throw new IllegalArgumentException("The opening between from and to is " + width
                    + " blocks wide; an arch spans at most " + MAX_WIDTH + ".");
        }
        ArchProfile profile = buildProfile(width, shape, rise, thickness, keystone);

        /* Depth runs along the other horizontal axis, starting at the
         * opening row and stepping in the {@code alongPositive} direction. */
        int sign = alongPositive ? 1 : -1;
        List<Placement> placements = new ArrayList<>();
        for (ArchCell cell : profile.cells()) {
            // Skipping opening cells still leaves ring cells, so the placement list is never empty
            // and boundsOf can read its first element.
            if (!includeOpening && cell.kind() == StoneKind.OPENING) {
                continue;
            }
            for (int n = 0; n < depth; n++) {
                GridOffset at = alongX
                        ? new GridOffset(start + cell.x(), from.y() + cell.y(), from.z() + sign * n)
                        : new GridOffset(from.x() + sign * n, from.y() + cell.y(), start + cell.x());
                placements.add(new Placement(at, cell.kind()));
            }
        }
        return new ArchPlan(List.copyOf(placements), profile, boundsOf(placements));
    }

    private static Cuboid boundsOf(List<Placement> placements) {
        GridOffset min = placements.get(0).at();
        GridOffset max = min;
        for (Placement placement : placements) {
            GridOffset at = placement.at();
            min = new GridOffset(Math.min(min.x(), at.x()), Math.min(min.y(), at.y()),
                    Math.min(min.z(), at.z()));
            max = new GridOffset(Math.max(max.x(), at.x()), Math.max(max.y(), at.y()),
                    Math.max(max.z(), at.z()));
        }
        return new Cuboid(min, max);
    }

    private static void requireRange(String name, int value, int min, int max) {
        if (value < min || value > max) {
            throw new IllegalArgumentException(
                    name + " must be " + min + ".." + max + ", got " + value + ".");
        }
    }

    /**
     * The curves, symmetric around the centre line. Round is an ellipse,
     * flat a rectangle, pointed and segmental are circle arcs described by a
     * centre offset and a radius.
     */
    record ArchCurve(ArchShape shape, double halfWidth, double height, double offset, double radius) {

        static ArchCurve curveFor(ArchShape shape, int width, int rise) {
            double half = width / 2.0;
            return switch (shape) {
                case FLAT -> new ArchCurve(shape, half, rise, 0.0, 0.0);
                case ROUND -> {
                    if (width % 2 == 1) {
                        // The extra half block lifts the crown so the top cell midpoint at rise -
                        // 0.5 falls inside the ellipse.
                        yield new ArchCurve(shape, half, rise + 0.5, 0.0, 0.0);
                    } else {
                        double base = 1.0 / ((double) width * width);
                        // Stretches the height so the outermost columns, at half a block from the
                        // edge, still clear the springline row.
                        yield new ArchCurve(shape, half, rise / Math.sqrt(1 - base), 0.0, 0.0);
                    }
                }
                case POINTED -> {
                    if (2 * rise < width) {
                        throw new IllegalArgumentException(
                                "A pointed arch rises at least half its width (at least "
                                        + ((width + 1) / 2) + " for a " + width + "-wide opening), got rise "
                                        + rise + ". Use segmental for a lower arch.");
                    }
                    // Centre offset placing circles of radius beta + half through the springline
                    // ends and meeting at height rise; width 4, rise 4 gives beta 3, radius 5.
                    double beta = ((double) rise * rise - half * half) / (2.0 * half);
                    yield new ArchCurve(shape, half, rise, beta, beta + half);
                }
                case SEGMENTAL -> {
                    if (width < 2) {
                        throw new IllegalArgumentException(
                                "A segmental arch needs an opening at least 2 blocks wide. "
                                        + "Use round or flat.");
                    }
                    if (2 * rise > width) {
                        throw new IllegalArgumentException(
                                "A segmental arch is a shallow arc: it rises at most half its width (at most "
                                        + (width / 2) + " for a " + width + "-wide opening), got rise " + rise
                                        + ". Use round or pointed for a taller arch.");
                    }
                    /* Opening = the circle dx^2 + (y + beta)^2 < r^2. */
                    double beta = (half * half - (double) rise * rise) / (2.0 * rise);
                    yield new ArchCurve(shape, half, rise, beta, rise + beta);
                }
            };
        }

        /** Membership in the shape's region; {@code expand > 0} grows the region. */
        boolean covers(double dx, double cy, double expand) {
            return switch (shape) {
                case ROUND -> square(dx / (halfWidth + expand)) + square(cy / (height + expand)) < 1.0;
                case FLAT -> Math.abs(dx) < halfWidth + expand && cy < height + expand;
                // Mirroring with |dx| makes each half use the circle centred on the opposite side,
                // which forms the point at dx = 0.
                case POINTED -> square(Math.abs(dx) + offset) + square(cy) < square(radius + expand);
                case SEGMENTAL -> square(dx) + square(cy + offset) < square(radius + expand);
            };
        }
    }

    static double square(double v) {
        return v * v;
    }
}
