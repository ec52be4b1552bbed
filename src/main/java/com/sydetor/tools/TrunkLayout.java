package com.sydetor.tools;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The voxel canvas of one tree, in cells relative to its root at (0, 0, 0): lays a trunk over rows
 * 0 to topIndex, then takes crown blobs, limbs, roots and other parts. The layout is pruned and
 * sealed before its placements are read out. It has no randomness of its own: rims come from the
 * seeds and hanging strands from the random source its callers hand it.
 */
final class TrunkLayout {

    /** How ragged the rim of a flat pad is: the low end of the grooves round blobs get. */
    private static final double PAD_GROOVE = 0.25;

    /** A 2 x 2 trunk, one block further toward +x and +z than its centre cell. */
    final boolean wide;

    // The trunk's centre on each row; rows above the laid trunk repeat its top.
    private final double[] centreX;
    private final double[] centreZ;
    /**
     * Insertion-ordered, so placements come out in the order cells were first laid; replacing a
     * cell in put keeps its place.
     */
    private final Map<GridOffset, Cell> cells = new LinkedHashMap<>();
    private boolean sealed;

    /** What one cell holds; {@code facing} is set for vines only. */
    private record Cell(TreeGenerator.BlockKind kind, TreeGenerator.Axis axis, Face facing) {
    }

    TrunkLayout(int topIndex, boolean wide) {
        this.wide = wide;
        // One centre per row from 0 to topIndex; a row outside that range throws in addSegment and
        // trunkAt.
        this.centreX = new double[topIndex + 1];
        this.centreZ = new double[topIndex + 1];
    }

    /**
     * Lays the trunk from row {@code fromY} to {@code toY}. Its centre drifts by (leanX, leanZ) in
     * all, along the rise fraction to the power {@code bend}, so a bend above 1 rises straight and
     * leans late. It bows sideways by up to (sideX, sideZ) midway and is back in line at both ends.
     */
    void addSegment(int fromY, int toY, double leanX, double leanZ, double bend, double sideX, double sideZ) {
        // At least 1, so a one-row segment (fromY == toY) does not divide by zero; t is then 0 on
        // its only row.
        double rise = Math.max(1, toY - fromY);
        // A wide trunk lays offsets 0 and 1 on x and z, a 2 x 2 column.
        int size = wide ? 1 : 0;
        // The first row stands on the root column: its drift and bow are both 0.
        int lastX = 0;
        int lastZ = 0;
        for (int y = fromY; y <= toY; y++) {
            // Example: fromY 0, toY 10, leanX 4, bend 2. At y 5, t is 0.5 and the drift is 4 *
            // 0.25 = 1; at y 10 it is 4. The sine bow is 0 at both ends and 1 at t 0.5.
            double t = (y - fromY) / rise;
            double bow = Math.sin(Math.PI * t);
            centreX[y] = leanX * Math.pow(t, bend) + sideX * bow;
            centreZ[y] = leanZ * Math.pow(t, bend) + sideZ * bow;
            int x = (int) Math.round(centreX[y]);
            int z = (int) Math.round(centreZ[y]);
            // Each row is joined to the one below, so a centre that jumps two cells leaves no gap.
            for (int dx = 0; dx <= size; dx++) {
                for (int dz = 0; dz <= size; dz++) {
                    // On the first row this runs from (0, fromY, 0) to that row's own cell, so the
                    // segment starts at fromY and not the row below.
                    line(lastX + dx, Math.max(fromY, y - 1), lastZ + dz, x + dx, y, z + dz,
                            TreeGenerator.BlockKind.LOG, TreeGenerator.Axis.Y);
                }
            }
            lastX = x;
            lastZ = z;
        }
        // Rows above the segment copy its top centre, so trunkAt and trunkX still answer for crown
        // rows above the laid trunk.
        for (int y = toY + 1; y < centreX.length; y++) {
            centreX[y] = centreX[toY];
            centreZ[y] = centreZ[toY];
        }
    }

    /** The trunk's centre cell at row {@code y}; for a wide trunk the one toward -x and -z. */
    GridOffset trunkAt(int y) {
        return new GridOffset((int) Math.round(centreX[y]), y, (int) Math.round(centreZ[y]));
    }

    /** The trunk's exact centre along x at row {@code y}. */
    double trunkX(int y) {
        return centreX[y] + (wide ? 0.5 : 0);
    }

    /** The trunk's exact centre along z at row {@code y}. */
    double trunkZ(int y) {
        return centreZ[y] + (wide ? 0.5 : 0);
    }

    /** The trunk's surface cell at row {@code y} toward (dirX, dirZ). */
    GridOffset pointAt(int y, double dirX, double dirZ) {
        GridOffset centre = trunkAt(y);
        // A positive direction picks the +x or +z column of a wide trunk; zero or negative keeps
        // the -x or -z one.
        return wide ? centre.offsetBy(dirX > 0 ? 1 : 0, 0, dirZ > 0 ? 1 : 0) : centre;
    }

    /**
     * Lays a limb of logs from {@code from}, {@code length} blocks along {@code angle} (x = cos,
     * z = sin) while reaching row {@code toY}, and returns its tip.
     */
    GridOffset addLimb(GridOffset from, double angle, double length, int toY) {
        GridOffset tip = new GridOffset(from.x() + (int) Math.round(Math.cos(angle) * length), toY,
                from.z() + (int) Math.round(Math.sin(angle) * length));
        addLine(from.x(), from.y(), from.z(), tip.x(), tip.y(), tip.z());
        return tip;
    }

    /**
     * A leaves ellipsoid with radii rx, ry and rz around (x, y, z). A cell in the outer
     * {@code groove} of it stays only when its hash from {@code seed} allows, so rims are ragged.
     */
    void addBlob(double x, double y, double z, double rx, double ry, double rz, double groove, long seed) {
        // ceil and floor keep the scan inside the ellipsoid's bounding box.
        for (int i = (int) Math.ceil(x - rx); i <= (int) Math.floor(x + rx); i++) {
            for (int j = (int) Math.ceil(y - ry); j <= (int) Math.floor(y + ry); j++) {
                for (int k = (int) Math.ceil(z - rz); k <= (int) Math.floor(z + rz); k++) {
                    double dx = (i - x) / rx;
                    double dy = (j - y) / ry;
                    double dz = (k - z) / rz;
                    // The threshold shrinks by groove times the hash. Example: with groove 0.25
                    // and a hash of 0.5, a cell stays only when its scaled distance squared is at
                    // most 0.875.
                    if (dx * dx + dy * dy + dz * dz <= 1 - groove * HashMix.hashDouble(seed, i, j, k)) {
                        put(i, j, k, TreeGenerator.BlockKind.LEAVES, TreeGenerator.Axis.Y, null);
                    }
                }
            }
        }
    }

    /** A flat leaves pad: {@code thickness} blocks either side of row y, one row when under a half. */
    void addPad(double x, double y, double z, double radius, double thickness, long seed) {
        addBlob(x, y, z, radius, thickness, radius, PAD_GROOVE, seed);
    }

    /** A vertical log column from row {@code fromY} to {@code toY}; none when fromY is above toY. */
    void addColumn(int x, int z, int fromY, int toY) {
        for (int y = fromY; y <= toY; y++) {
            put(x, y, z, TreeGenerator.BlockKind.LOG, TreeGenerator.Axis.Y, null);
        }
    }

    /** A line of logs, each along the axis the line mostly runs. */
    void addLine(int x1, int y1, int z1, int x2, int y2, int z2) {
        line(x1, y1, z1, x2, y2, z2, TreeGenerator.BlockKind.LOG, axisOf(x2 - x1, y2 - y1, z2 - z1));
    }

    /** One side log. */
    void addBranchLog(int x, int y, int z, TreeGenerator.Axis axis) {
        addLog(x, y, z, axis);
    }

    /** One log. */
    void addLog(int x, int y, int z, TreeGenerator.Axis axis) {
        put(x, y, z, TreeGenerator.BlockKind.LOG, axis, null);
    }

    /** A horizontal log run inside a wide tier or pad, half its {@code length} out along {@code angle}. */
    void addTwig(int x, int y, int z, double length, double angle) {
        addLine(x, y, z, x + (int) Math.round(Math.cos(angle) * length / 2), y,
                z + (int) Math.round(Math.sin(angle) * length / 2));
    }

    /**
     * Hanging leaves strands under the crown, in the columns within {@code radius} of (x, z): below
     * each column's lowest leaves, a strand hangs with probability {@code chance}, minLen to maxLen
     * cells long. A strand stops at anything laid and above the ground row.
     */
    void addHangingLeaves(double x, double z, double radius, double chance, int minLen, int maxLen,
            HashMix.SplitRandom rng) {
        // The highest row laid so far; 0 when nothing is laid, and then no column finds leaves.
        int top = cells.keySet().stream().mapToInt(GridOffset::y).max().orElse(0);
        for (int i = (int) Math.ceil(x - radius); i <= (int) Math.floor(x + radius); i++) {
            for (int k = (int) Math.ceil(z - radius); k <= (int) Math.floor(z + radius); k++) {
                if ((i - x) * (i - x) + (k - z) * (k - z) > radius * radius) {
                    continue;
                }
                // The search starts at row 1 because row 0 is the ground row, which strands never
                // fill.
                int lowest = 1;
                while (lowest <= top && !holds(i, lowest, k, TreeGenerator.BlockKind.LEAVES)) {
                    lowest++;
                }
                // Columns without leaves draw nothing.
                if (lowest > top || !rng.chance(chance)) {
                    continue;
                }
                int length = rng.nextIntBetween(minLen, maxLen);
                // Example: lowest 6 and length 3 fill rows 5, 4 and 3 unless a row is already
                // laid. The strand never goes below row 1.
                for (int y = lowest - 1; y >= Math.max(1, lowest - length) && !isBlocked(i, y, k); y--) {
                    put(i, y, k, TreeGenerator.BlockKind.LEAVES, TreeGenerator.Axis.Y, null);
                }
            }
        }
    }

    /** A line of roots, each along the axis the line mostly runs. */
    void addRootPath(int x1, int y1, int z1, int x2, int y2, int z2) {
        line(x1, y1, z1, x2, y2, z2, TreeGenerator.BlockKind.ROOT, axisOf(x2 - x1, y2 - y1, z2 - z1));
    }

    /** A palm frond: a line of leaves. */
    void addFrond(int x1, int y1, int z1, int x2, int y2, int z2) {
        line(x1, y1, z1, x2, y2, z2, TreeGenerator.BlockKind.LEAVES, TreeGenerator.Axis.Y);
    }

    /** One leaves cell. */
    void addLeaf(int x, int y, int z) {
        put(x, y, z, TreeGenerator.BlockKind.LEAVES, TreeGenerator.Axis.Y, null);
    }

    /**
     * The trunk's surface cell on {@code side} at row {@code y}. A wide trunk shows two cells on each
     * side; depth 1 picks the second, toward +x or +z. A narrow trunk shows one.
     */
    GridOffset sidePoint(int y, Face side, int depth) {
        GridOffset surface = pointAt(y, side.getDx(), side.getDz());
        if (!wide) {
            return surface;
        }
        // A side facing along z (dx 0) spreads its two cells along x; a side facing along x
        // spreads them along z. Depth 0 keeps the surface cell.
        return side.getDx() == 0 ? surface.offsetBy(depth, 0, 0) : surface.offsetBy(0, 0, depth);
    }

    /** Whether a hanging piece can cling to this cell: it holds a log. */
    boolean holdsLog(int x, int y, int z) {
        return holds(x, y, z, TreeGenerator.BlockKind.LOG);
    }

    /** Whether anything is laid in this cell. */
    boolean isBlocked(int x, int y, int z) {
        return cells.containsKey(new GridOffset(x, y, z));
    }

    /** One vine cell; {@code facing} points at the block it clings to. */
    void addVine(int x, int y, int z, Face facing) {
        put(x, y, z, TreeGenerator.BlockKind.VINE, TreeGenerator.Axis.Y, facing);
    }

    /**
     * Drops the leaves more than {@code reach} steps from a log, counting steps through leaves
     * (diagonals too), so no leaves float apart from the tree or beyond its limbs' reach. A tree
     * without leaves stays without.
     */
    void pruneLeaves(int reach) {
        Map<GridOffset, Integer> steps = new HashMap<>();
        ArrayDeque<GridOffset> queue = new ArrayDeque<>();
        // Breadth-first search from every log at 0 steps. Because the queue is FIFO, a leaf is
        // first reached by its fewest steps.
        cells.forEach((at, cell) -> {
            if (cell.kind() == TreeGenerator.BlockKind.LOG) {
                steps.put(at, 0);
                queue.add(at);
            }
        });
        while (!queue.isEmpty()) {
            GridOffset at = queue.poll();
            int next = steps.get(at) + 1;
            // Leaves at exactly reach steps are kept but spread no further. Example: with reach 2,
            // a leaf 2 steps out stays and one 3 steps out is dropped.
            if (next > reach) {
                continue;
            }
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        GridOffset near = at.offsetBy(dx, dy, dz);
                        // Only leaves carry the count. Roots start no search, and vines neither
                        // pass it on nor get dropped.
                        if (holds(near.x(), near.y(), near.z(), TreeGenerator.BlockKind.LEAVES)
                                && !steps.containsKey(near)) {
                            steps.put(near, next);
                            queue.add(near);
                        }
                    }
                }
            }
        }
        // Only leaves the search never reached are removed; every other kind stays.
        cells.entrySet().removeIf(entry -> entry.getValue().kind() == TreeGenerator.BlockKind.LEAVES
                && !steps.containsKey(entry.getKey()));
    }

    /** Freezes the layout: nothing more can be laid. */
    void seal() {
        sealed = true;
    }

    /** One placement per cell, moved from the root to {@code origin}. */
    List<TreeGenerator.Placement> placements(GridOffset origin) {
        List<TreeGenerator.Placement> placements = new ArrayList<>(cells.size());
        cells.forEach((at, cell) -> placements.add(new TreeGenerator.Placement(
                origin.offsetBy(at.x(), at.y(), at.z()), cell.kind(), cell.axis(), cell.facing())));
        return placements;
    }

    /** A line of cells from one end to the other, both included, one cell per step of its longest side. */
    private void line(int x1, int y1, int z1, int x2, int y2, int z2,
            TreeGenerator.BlockKind kind, TreeGenerator.Axis axis) {
        int steps = Math.max(Math.abs(x2 - x1), Math.max(Math.abs(y2 - y1), Math.abs(z2 - z1)));
        for (int step = 0; step <= steps; step++) {
            // A zero-length line is one cell; this avoids 0 / 0. Example: (0,0,0) to (3,1,0) takes
            // 3 steps and lays y 0, 0, 1, 1.
            double t = steps == 0 ? 0 : step / (double) steps;
            put(x1 + (int) Math.round((x2 - x1) * t), y1 + (int) Math.round((y2 - y1) * t),
                    z1 + (int) Math.round((z2 - z1) * t), kind, axis, null);
        }
    }

    /** The axis of the longest side of a run; y on a tie with it. */
    private static TreeGenerator.Axis axisOf(int dx, int dy, int dz) {
        // Example: a run of (3, 3, 1) gives Y; (3, 1, 3) gives X, because x wins a tie with z.
        int across = Math.max(Math.abs(dx), Math.abs(dz));
        if (Math.abs(dy) >= across) {
            return TreeGenerator.Axis.Y;
        }
        return Math.abs(dx) >= Math.abs(dz) ? TreeGenerator.Axis.X : TreeGenerator.Axis.Z;
    }

    private boolean holds(int x, int y, int z, TreeGenerator.BlockKind kind) {
        Cell cell = cells.get(new GridOffset(x, y, z));
        return cell != null && cell.kind() == kind;
    }

    /** Wood takes a cell from leaves and vines; nothing takes one from wood; the rest fill empty cells. */
    private void put(int x, int y, int z, TreeGenerator.BlockKind kind, TreeGenerator.Axis axis, Face facing) {
        if (sealed) {
            // Every method that lays cells goes through put, so sealing stops all of them.
            throw new IllegalStateException("The trunk layout is sealed.");
        }
        GridOffset at = new GridOffset(x, y, z);
        Cell held = cells.get(at);
        // A log never replaces a root or the other way round, since both count as wood. Leaves
        // never replace a vine, and for equal kinds the first one laid stays.
        if (held == null || (isWood(kind) && !isWood(held.kind()))) {
            cells.put(at, new Cell(kind, axis, facing));
        }
    }

    private static boolean isWood(TreeGenerator.BlockKind kind) {
        return kind == TreeGenerator.BlockKind.LOG || kind == TreeGenerator.BlockKind.ROOT;
    }
}
