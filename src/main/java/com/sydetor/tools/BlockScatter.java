package com.sydetor.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Computational scatter for ground-cover details: seeded noise picks positions.
 *
 * <p>Determinism is in coordinates and seed, not an RNG stream. Re-running the
 * same scatter produces the same blocks.
 */
public final class BlockScatter {
    /** Maximum columns scanned when scattering directly on the ground. */
    public static final long MAX_GROUND_AREA = 200L * 200L;
    /** Maximum volume for ceiling and wall scans. */
    public static final long MAX_BOX_VOLUME = 200_000L;
    public static final int MAX_COUNT = 5000;
    /** Largest allowed minimum spacing between placed pieces. */
    public static final int MAX_SPACING = 8;

    private static final long FACE_SEED_SALT = 0x3a1d5c0ffeeL;
    private static final long RANK_SEED_SALT = 0x7417c0de5eedL;

    public enum ScatterSurface {
        GROUND,
        CEILING,
        WALL;

        public static ScatterSurface parse(String value) {
            String normalized = value == null ? "" : value.strip().toUpperCase(Locale.ROOT);
            for (ScatterSurface mode : values()) {
                if (mode.name().equals(normalized)) {
                    return mode;
                }
            }
            throw new IllegalArgumentException(
                "Unknown mode '" + value + "'. Use ground, ceiling or wall.");
        }
    }

    /** One candidate position and the support face it was found on. */
    public record ScatterHit(GridOffset pos, Face facing) {
    }

    /** World reads used by the scatter. */
    public interface ScatterFilter {
        boolean isOpen(int x, int y, int z);

        /** Whether the block at (x, y, z) is a floor to place on. */
        boolean hasFloor(int x, int y, int z);

        /** Whether the block at (x, y, z) is a ceiling to hang from. */
        boolean hasCeiling(int x, int y, int z);

        /** Whether the block at (x, y, z) can hold a piece on the given face. */
        boolean canAttach(int x, int y, int z, Face face);

        /** Optional final gate for material-specific placement rules. */
        default boolean accepts(int x, int y, int z, Face facing) {
            return true;
        }
    }

    private BlockScatter() {
    }

    /** Validates scatter arguments and cost before any world read. */
    public static void validateArgs(Cuboid bounds, ScatterSurface mode, double density,
                                    int spacing, int maxCount) {
        if (!(density >= 0 && density <= 1)) {
            throw new IllegalArgumentException(
                "density must be between 0 and 1 (the chance for each spot), got " + density + ".");
        }
        if (spacing < 0 || spacing > MAX_SPACING) {
            throw new IllegalArgumentException(
                "min_spacing must be between 0 and " + MAX_SPACING + ", got " + spacing + ".");
        }
        if (maxCount < 1 || maxCount > MAX_COUNT) {
            throw new IllegalArgumentException(
                "max_count must be between 1 and " + MAX_COUNT + ", got " + maxCount + ".");
        }
        if (mode == ScatterSurface.GROUND) {
            // The product is taken as long, so a large footprint cannot overflow int before the
            // cap check.
            long area = bounds.width() * bounds.depth();
            if (area > MAX_GROUND_AREA) {
                throw new IllegalArgumentException("The area has " + area + " columns; "
                    + "scatter on the ground over at most " + MAX_GROUND_AREA
                    + " columns at a time (for example "
                    + (int) Math.sqrt(MAX_GROUND_AREA) + " x "
                    + (int) Math.sqrt(MAX_GROUND_AREA) + ").");
            }
        } else if (bounds.volume() > MAX_BOX_VOLUME) {
            throw new IllegalArgumentException("The box has " + bounds.volume()
                + " blocks; a " + mode.name().toLowerCase(Locale.ROOT)
                + " scatter scans at most " + MAX_BOX_VOLUME
                + " at a time. Use a smaller box around the "
                + (mode == ScatterSurface.CEILING ? "ceilings." : "walls.") );
        }
    }

    /**
     * Finds candidates in scan order, applies the density gate and attachment
     * filter, then deterministically thins to {@code maxCount} by an
     * index-independent ranking hash rather than scan order. On the ground,
     * each column stops at its first hit unless {@code allLevels} is set.
     */
    public static List<ScatterHit> scatter(Cuboid bounds, ScatterSurface mode, double density,
                                           long seed, int spacing, int maxCount,
                                           boolean allLevels, ScatterFilter filter) {
        validateArgs(bounds, mode, density, spacing, maxCount);
        ScatterState state = new ScatterState(density, seed, spacing, filter);
        GridOffset min = bounds.getMin();
        GridOffset max = bounds.getMax();
        for (int x = min.x(); x <= max.x(); x++) {
            for (int z = min.z(); z <= max.z(); z++) {
                // Scanning top down makes the first ground hit the highest open spot over a floor
                // in each column.
                for (int y = max.y(); y >= min.y(); y--) {
                    if (!filter.isOpen(x, y, z)) {
                        continue;
                    }
                    Face attach = switch (mode) {
                        case GROUND -> filter.hasFloor(x, y - 1, z) ? Face.DOWN : null;
                        case CEILING -> filter.hasCeiling(x, y + 1, z) ? Face.UP : null;
                        case WALL -> pickHorizontalFace(filter, seed, x, y, z);
                    };
                    if (attach == null) {
                        continue;
                    }
                    state.tryAdd(x, y, z, attach);
                    // Without allLevels only the topmost candidate per column is tried, even if
                    // the density gate rejected it.
                    if (mode == ScatterSurface.GROUND && !allLevels) {
                        break;
                    }
                }
            }
        }
        return thin(state.hits, maxCount, seed);
    }

    /**
     * Keeps a random subset by taking the smallest index-independent ranking
     * hashes. A cap at the boundary is not scan-direction biased.
     */
    private static List<ScatterHit> thin(List<ScatterHit> hits, int maxCount, long seed) {
        // Small result lists are returned unchanged, keeping scan order.
        if (hits.size() <= maxCount) {
            return hits;
        }
        long[] rank = new long[hits.size()];
        Integer[] order = new Integer[hits.size()];
        for (int i = 0; i < rank.length; i++) {
            GridOffset pos = hits.get(i).pos();
            // The rank depends on position and seed only, so capping keeps the same pieces
            // whatever the scan order.
            rank[i] = HashMix.hash4(seed ^ RANK_SEED_SALT, pos.x(), pos.y(), pos.z());
            order[i] = i;
        }
        // Index order breaks hash ties, so the sort is fully deterministic.
        Arrays.sort(order, (a, b) -> rank[a] != rank[b]
            ? Long.compare(rank[a], rank[b]) : Integer.compare(a, b));
        boolean[] keep = new boolean[rank.length];
        for (int i = 0; i < maxCount; i++) {
            keep[order[i]] = true;
        }
        List<ScatterHit> kept = new ArrayList<>(maxCount);
        // Keepers are emitted in original scan order rather than rank order.
        for (int i = 0; i < keep.length; i++) {
            if (keep[i]) {
                kept.add(hits.get(i));
            }
        }
        return kept;
    }

    /** Hash-based choice among available attachment faces. */
    private static Face pickHorizontalFace(ScatterFilter filter, long seed, int x, int y, int z) {
        Face[] candidates = new Face[4];
        int count = 0;
        for (Face face : Face.HORIZONTAL) {
            // The neighbour is checked on the face pointing back at this spot, since that is the
            // side the piece hangs on.
            if (filter.canAttach(x + face.getDx(), y, z + face.getDz(), face.opposite())) {
                candidates[count++] = face;
            }
        }
        if (count <= 1) {
            return count == 0 ? null : candidates[0];
        }
        // A separate salt keeps the face choice independent of the density and thinning hashes.
        return candidates[(int) Math.floorMod(HashMix.hash4(seed ^ FACE_SEED_SALT, x, y, z),
            (long) count)];
    }

    /** Density and spatial spacing state shared by every scatter mode. */
    static final class ScatterState {
        final double density;
        final long seed;
        final int spacing;
        final ScatterFilter filter;
        final List<ScatterHit> hits = new ArrayList<>();
        final Map<Long, List<GridOffset>> grid = new HashMap<>();

        ScatterState(double density, long seed, int spacing, ScatterFilter filter) {
            this.density = density;
            this.seed = seed;
            this.spacing = spacing;
            this.filter = filter;
        }

        void tryAdd(int x, int y, int z, Face facing) {
            // The density gate uses the raw seed, so density is an independent chance per
            // position.
            if (HashMix.hashDouble(seed, x, y, z) >= density) {
                return;
            }
            GridOffset pos = new GridOffset(x, y, z);
            // Spacing 0 or 1 allows adjacent pieces, so the grid is skipped entirely.
            if (spacing > 1 && isTooClose(pos)) {
                return;
            }
            // accepts runs last so a material rule never consults rejected positions.
            if (!filter.accepts(x, y, z, facing)) {
                return;
            }
            hits.add(new ScatterHit(pos, facing));
            if (spacing > 1) {
                grid.computeIfAbsent(cellKey(cell(x), cell(y), cell(z)), key -> new ArrayList<>())
                    .add(pos);
            }
        }

        private boolean isTooClose(GridOffset pos) {
            int cx = cell(pos.x());
            int cy = cell(pos.y());
            int cz = cell(pos.z());
            // With cells of size spacing, any point closer than spacing lies in one of the 27
            // surrounding cells.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        List<GridOffset> bucket = grid.get(cellKey(cx + dx, cy + dy, cz + dz));
                        if (bucket == null) {
                            continue;
                        }
                        for (GridOffset other : bucket) {
                            if (Math.max(Math.abs(pos.x() - other.x()),
                                Math.max(Math.abs(pos.y() - other.y()),
                                    Math.abs(pos.z() - other.z()))) < spacing) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }

        private int cell(int coordinate) {
            return Math.floorDiv(coordinate, spacing);
        }

        private static long cellKey(int x, int y, int z) {
            // Cells are keyed by hash; a collision only merges buckets, and the exact distance
            // test still decides.
            return HashMix.hash4(0L, x, y, z);
        }
    }
}
