package com.sydetor.tools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Pure-logic shape generator: each method returns the block positions of the
 * requested shape around an anchor.
 *
 * <p>Conventions: <code>y</code> grows upward from the anchor. Sizes are
 * range-checked so a single call cannot produce an unbounded list.
 */
public final class BlockShapes {

    /** Maximum radius accepted by the shape methods. */
    public static final int MAX_RADIUS = 64;
    /** Maximum height accepted by the cylinder, cone and pyramid. */
    public static final int MAX_HEIGHT = 256;
    /** Maximum length of a line, in blocks along its longest axis. */
    public static final int MAX_LINE_LENGTH = 4096;

    /**
     * The six face neighbours; a hollow sphere keeps a cell when any of these lies outside.
     */
    private static final int[][] NEIGHBOR_OFFSETS = {
            {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}
    };

    private BlockShapes() {
    }

    private static void checkRadius(int radius) {
        if (radius < 0 || radius > MAX_RADIUS) {
            throw new IllegalArgumentException("radius must be 0.." + MAX_RADIUS
                    + ", got " + radius);
        }
    }

    private static void checkHeight(int height) {
        if (height < 1 || height > MAX_HEIGHT) {
            throw new IllegalArgumentException("height must be 1.." + MAX_HEIGHT
                    + ", got " + height);
        }
    }

    /**
     * The half-block margin rounds the surface outward, so radius 0 still yields the single centre
     * cell and radius 1 yields the centre plus its six face neighbours.
     */
    private static boolean isInSphere(int x, int y, int z, int radius) {
        // Squares are taken in double so large offsets cannot overflow int.
        double limit = radius + 0.5;
        return (double) x * x + (double) y * y + (double) z * z <= limit * limit;
    }

    /**
     * A sphere of the given radius centered at the anchor. A hollow sphere
     * contains a cell only if one of its 6 neighbours falls outside the sphere.
     */
    public static List<GridOffset> sphere(GridOffset anchor, int radius, boolean hollow) {
        checkRadius(radius);
        List<GridOffset> result = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (!isInSphere(dx, dy, dz, radius)) {
                        continue;
                    }
                    // A cell whose six neighbours are all inside is interior and is dropped,
                    // leaving a shell one cell thick in face terms.
                    if (hollow) {
                        boolean face = false;
                        for (int[] n : NEIGHBOR_OFFSETS) {
                            if (!isInSphere(dx + n[0], dy + n[1], dz + n[2], radius)) {
                                face = true;
                                break;
                            }
                        }
                        if (!face) {
                            continue;
                        }
                    }
                    result.add(anchor.offsetBy(dx, dy, dz));
                }
            }
        }
        return result;
    }

    /**
     * The upper half of a sphere: the sphere's cells at or above the anchor's
     * <code>y</code>.
     */
    public static List<GridOffset> dome(GridOffset anchor, int radius, boolean hollow) {
        checkRadius(radius);
        List<GridOffset> result = new ArrayList<>();
        // Filters the finished sphere instead of iterating half the range, so a hollow dome keeps
        // the sphere's shell and has no floor layer.
        for (GridOffset g : sphere(anchor, radius, hollow)) {
            if (g.y() >= anchor.y()) {
                result.add(g);
            }
        }
        return result;
    }

    /**
     * Takes a double radius because the cone passes fractional layer radii; the same half-block
     * margin as the sphere applies.
     */
    private static boolean isInDisc(int x, int z, double radius) {
        double limit = radius + 0.5;
        return (double) x * x + (double) z * z <= limit * limit;
    }

    /**
     * A vertical cylinder: a disc of the given radius repeated over the given
     * height. Hollow keeps the bottom and top layers and, in between, only the
     * cells that lack an in-disc horizontal neighbour.
     */
    public static List<GridOffset> cylinder(GridOffset anchor, int radius, int height,
                                            boolean hollow) {
        checkRadius(radius);
        checkHeight(height);
        List<GridOffset> result = new ArrayList<>();
        for (int dy = 0; dy < height; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (!isInDisc(dx, dz, radius)) {
                        continue;
                    }
                    boolean surface = true;
                    // Bottom and top layers stay solid so the hollow cylinder is closed; a height
                    // of 1 or 2 therefore stays fully solid.
                    if (hollow && dy != 0 && dy != height - 1) {
                        boolean interior = isInDisc(dx + 1, dz, radius)
                                && isInDisc(dx - 1, dz, radius)
                                && isInDisc(dx, dz + 1, radius)
                                && isInDisc(dx, dz - 1, radius);
                        surface = !interior;
                    }
                    if (surface) {
                        result.add(anchor.offsetBy(dx, dy, dz));
                    }
                }
            }
        }
        return result;
    }

    /**
     * A vertical cone whose layer radius shrinks linearly from
     * <code>radius</code> at the base towards the top. Hollow keeps the full
     * base layer and only the surface of each layer above it.
     */
    public static List<GridOffset> cone(GridOffset anchor, int radius, int height,
                                        boolean hollow) {
        checkRadius(radius);
        checkHeight(height);
        List<GridOffset> result = new ArrayList<>();
        for (int dy = 0; dy < height; dy++) {
            // Shrinks linearly but never reaches zero at the top: for radius 4 and height 4 the
            // layers are 4, 3, 2 and 1.
            double layerRadius = radius * (1.0 - (double) dy / height);
            // The loop bound must cover the disc's half-block margin; for layerRadius 2.5 this
            // gives reach 3.
            int reach = (int) Math.ceil(layerRadius + 0.5);
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    if (!isInDisc(dx, dz, layerRadius)) {
                        continue;
                    }
                    boolean surface = true;
                    // Only the base stays solid, so the cone is open to no face except through its
                    // surface ring.
                    if (hollow && dy != 0) {
                        boolean interior = isInDisc(dx + 1, dz, layerRadius)
                                && isInDisc(dx - 1, dz, layerRadius)
                                && isInDisc(dx, dz + 1, layerRadius)
                                && isInDisc(dx, dz - 1, layerRadius);
                        surface = !interior;
                    }
                    if (surface) {
                        result.add(anchor.offsetBy(dx, dy, dz));
                    }
                }
            }
        }
        return result;
    }

    /**
     * A square pyramid with half-width <code>radius</code> at the base, shrinking
     * linearly towards the top. Hollow keeps the full base layer and only the
     * outer ring of each layer above it.
     */
    public static List<GridOffset> pyramid(GridOffset anchor, int radius, int height,
                                           boolean hollow) {
        checkRadius(radius);
        checkHeight(height);
        List<GridOffset> result = new ArrayList<>();
        for (int dy = 0; dy < height; dy++) {
            // Math.round rounds halves up: radius 3, height 2 gives half 3 then round(1.5) = 2.
            int half = (int) Math.round(radius * (1.0 - (double) dy / height));
            for (int dx = -half; dx <= half; dx++) {
                for (int dz = -half; dz <= half; dz++) {
                    // With half 0 every cell counts as edge, so the single top cell is always
                    // kept.
                    boolean edge = Math.abs(dx) == half || Math.abs(dz) == half;
                    if (!hollow || dy == 0 || edge) {
                        result.add(anchor.offsetBy(dx, dy, dz));
                    }
                }
            }
        }
        return result;
    }

    /**
     * The block cells of the straight 3D line from one cell to another, sampled
     * once per block along the longest axis and rounded to the nearest cell.
     * Cells are ordered from start to end, without duplicates.
     */
    public static List<GridOffset> line(GridOffset from, GridOffset to) {
        // Differences are taken in long so coordinates near the int limits cannot overflow.
        long dx = (long) to.x() - from.x();
        long dy = (long) to.y() - from.y();
        long dz = (long) to.z() - from.z();
        long length = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
        // Checked before any allocation so the loop and list stay bounded.
        if (length > MAX_LINE_LENGTH) {
            throw new IllegalArgumentException("line too long: " + length
                    + " blocks (max " + MAX_LINE_LENGTH + ")");
        }
        List<GridOffset> result = new ArrayList<>();
        // Equal endpoints would divide by zero below; the single cell is returned instead.
        if (length == 0) {
            result.add(from);
            return result;
        }
        Set<GridOffset> seen = new HashSet<>();
        for (long step = 0; step <= length; step++) {
            int x = (int) Math.round(from.x() + (double) dx * step / length);
            int y = (int) Math.round(from.y() + (double) dy * step / length);
            int z = (int) Math.round(from.z() + (double) dz * step / length);
            GridOffset cell = new GridOffset(x, y, z);
            // Rounding can map two samples to one cell; the set keeps only the first while the
            // list keeps start-to-end order.
            if (seen.add(cell)) {
                result.add(cell);
            }
        }
        return result;
    }

    /**
     * A flat one-block-thick ring around the given centre, at the anchor's height.
     * Radius 0 is a single block (the centre itself).
     */
    public static List<GridOffset> circle(GridOffset anchor, int radius) {
        checkRadius(radius);
        List<GridOffset> result = new ArrayList<>();
        // The box extends one past the radius because cells up to half a block outside still
        // belong to the ring.
        for (int dx = -radius - 1; dx <= radius + 1; dx++) {
            for (int dz = -radius - 1; dz <= radius + 1; dz++) {
                double distance = Math.hypot(dx, dz);
                // The tiny excess over 0.5 admits distances that land exactly on the half-block
                // boundary despite floating-point error.
                if (Math.abs(distance - radius) <= 0.500000001) {
                    result.add(anchor.offsetBy(dx, 0, dz));
                }
            }
        }
        // Never reached by the shown bounds, since radius 0 matches the centre itself.
        if (result.isEmpty()) {
            // Fallback: never return an empty ring, keep the centre.
            result.add(anchor);
        }
        return result;
    }
}
