package com.sydetor.tools;

import java.util.Arrays;

/**
 * Pure analysis of a height grid: plain arrays in, plain records out.
 */
public final class HeightGrid {
    /** Marks a grid cell that has no height data. */
    public static final int NO_DATA = Integer.MIN_VALUE;

    public record HeightStats(int min, int max, double mean, int span, int samples) {}

    public record FlatSpot(int row, int column, int groundY, int maxDeviation) {}

    private HeightGrid() {}

    public static HeightStats heightStats(int[][] heights) {
        // Only the first row is checked for emptiness; rows are assumed to have equal length.
        if (heights.length == 0 || heights[0].length == 0) {
            throw new IllegalArgumentException("The height grid is empty.");
        }
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        // The sum is a long so many large heights cannot overflow.
        long sum = 0;
        int samples = 0;
        for (int[] row : heights) {
            for (int height : row) {
                if (height == NO_DATA) continue;
                min = Math.min(min, height);
                max = Math.max(max, height);
                sum += height;
                samples++;
            }
        }
        // A grid holding only NO_DATA returns null rather than stats built from the sentinel min
        // and max.
        return samples == 0 ? null : new HeightStats(min, max, (double) sum / samples, max - min, samples);
    }

    /** Same as {@link #findFlatSpotMasked} without any blocked cells. */
    public static FlatSpot findFlatSpot(int[][] heights, int sizeX, int sizeZ) {
        return findFlatSpotMasked(heights, null, sizeX, sizeZ);
    }

    /**
     * Finds the sizeX by sizeZ window with the smallest spread (largest deviation
     * from the window's median height), breaking ties by the smallest summed
     * deviation. Windows containing a NO_DATA or blocked cell are skipped.
     * Returns null if no window qualifies.
     */
    public static FlatSpot findFlatSpotMasked(int[][] heights,
                                              boolean[][] blocked,
                                              int sizeX,
                                              int sizeZ) {
        if (sizeX < 1 || sizeZ < 1) {
            throw new IllegalArgumentException("The footprint must be at least 1x1, got "
                    + sizeX + "x" + sizeZ + ".");
        }
        int xs = heights.length;
        // Window size is taken from the first row, so rows must all be at least that long.
        int zs = xs == 0 ? 0 : heights[0].length;
        // A footprint larger than the grid has no candidate window.
        if (sizeX > xs || sizeZ > zs) return null;

        FlatSpot best = null;
        long bestSpread = Long.MAX_VALUE;
        long bestCost = Long.MAX_VALUE;
        // One scratch buffer is reused for every window; it is copied before sorting.
        int[] cells = new int[sizeX * sizeZ];
        for (int x0 = 0; x0 + sizeX <= xs; x0++) {
            for (int z0 = 0; z0 + sizeZ <= zs; z0++) {
                int count = 0;
                boolean usable = true;
                for (int x = 0; x < sizeX && usable; x++) {
                    for (int z = 0; z < sizeZ; z++) {
                        int height = heights[x0 + x][z0 + z];
                        if (height == NO_DATA || (blocked != null && blocked[x0 + x][z0 + z])) {
                            usable = false;
                            break;
                        }
                        cells[count++] = height;
                    }
                }
                // A skipped window may leave stale values in cells, but only the first count are
                // copied.
                if (!usable) continue;
                int[] window = Arrays.copyOf(cells, count);
                Arrays.sort(window);
                // For an even count this picks the upper middle value: heights 1, 2, 3, 4 give 3.
                int median = window[count / 2];
                int spread = 0;
                long cost = 0;
                for (int cell : window) {
                    int deviation = Math.abs(cell - median);
                    spread = Math.max(spread, deviation);
                    cost += deviation;
                }
                // Strict comparisons keep the first window found, scanning x then z, among equal
                // candidates.
                if (spread < bestSpread || (spread == bestSpread && cost < bestCost)) {
                    best = new FlatSpot(x0, z0, median, spread);
                    bestSpread = spread;
                    // bestCost holds the summed deviation, not a height; the spot's base is the
                    // median.
                    bestCost = cost;
                }
            }
        }
        return best;
    }
}
