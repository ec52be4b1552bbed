/*
 * Computes the pixel rectangles of seven rounded square tiles drawn for a given height, total.
 * computeTiles picks a tile side and gap so that four sides and three gaps fit total vertically,
 * and five sides and four gaps give the width. buildTiles places tiles at the OFFSETS slots and
 * cuts rounded corners with cornerProfile, mirrored top to bottom. Rows with equal inset are
 * merged into one strip, each coloured by shadeFor along the grid diagonal, except the last slot,
 * which uses the accent palette.
 */
package com.sydetor.tools;

import java.util.ArrayList;
import java.util.List;

public final class TileLayout {

    private TileLayout() {
    }

    public record Tile(int left, int top, int right, int bottom, int topColor, int bottomColor) {
    }

    public record TileGrid(int total, int longSide, int shortSide, int width,
                           int span, int margin) {
    }

    /**
     * Column and row of each tile in units of tile plus gap, spanning five columns and four rows.
     */
    private static final int[][] OFFSETS = {
        {0, 0}, {4, 0},
        {0, 1}, {4, 1},
        {1, 2}, {3, 2},
        {2, 3}
    };

    /**
     * RGB without alpha; blendColor adds an opaque alpha byte.
     */
    public static final int[] TILE_PALETTE = {
        0xB8F26E, 0x19C48A, 0x0B7A78
    };

    public static final int[] ACCENT_PALETTE = {
        0xFFD25A, 0xFF8F1F
    };

    public static TileGrid computeTiles(int total) {
        int longSide;
        int shortSide;
        if (total < 24) {
            // Below 24 there is no gap: 20 gives longSide 5, a span of 20 and a margin of 0.
            shortSide = 0;
            longSide = Math.max(1, total / 4);
        } else {
            longSide = 1;
            shortSide = 1;
            double bestScore = Double.MAX_VALUE;
            int maxShort = Math.max(1, total / 10);
            // favours a short/long ratio near 1/6 and a small, even leftover
            for (int shortCandidate = 1; shortCandidate <= maxShort; shortCandidate++) {
                // The largest tile side that keeps four sides plus three gaps within total.
                int longCandidate = (total - 3 * shortCandidate) / 4;
                if (longCandidate < 1) continue;
                int span = 4 * longCandidate + 3 * shortCandidate;
                // For total 100 and shortCandidate 4, longCandidate is 22, span 100: score is
                // |4/22 - 1/6| * 100 ≈ 1.5 with no leftover penalty.
                double score = Math.abs((shortCandidate / (double) longCandidate) - 4.0 / 24.0) * 100
                        + (total - span) * 0.6
                        + ((total - span) % 2 != 0 ? 4 : 0);
                // Strict less-than keeps the smallest gap on ties.
                if (score < bestScore) {
                    bestScore = score;
                    longSide = longCandidate;
                    shortSide = shortCandidate;
                }
            }
        }
        int span = 4 * longSide + 3 * shortSide;
        // Half the leftover, rounded down, centres the grid vertically.
        int margin = Math.max(0, (total - span) / 2);
        // For total 100 the width is 5 * 22 + 4 * 4 = 126.
        return new TileGrid(total, longSide, shortSide, 5 * longSide + 4 * shortSide, span, margin);
    }

    public static int gridWidth(int total) {
        // Below 12, returns 0, matching buildTiles, which produces no tiles there.
        return total < 12 ? 0 : computeTiles(total).width();
    }

    public static int[] cornerProfile(int side) {
        if (side < 6) return new int[0];
        // The per-row inset follows a circle of radius side / 4. For side 22, max is 6: row 0 gets
        // round(6 - sqrt(36 - 30.25)) = 4 and row 5 gets 0.
        int max = Math.round(side / 4.0f);
        int[] profile = new int[max];
        for (int i = 0; i < max; i++) {
            profile[i] = (int) Math.round(
                    max - Math.sqrt((double) max * max - (max - i - 0.5) * (max - i - 0.5)));
        }
        return profile;
    }

    private static int blendColor(int from, int to, double t) {
        // Interpolates each channel linearly; t of 0 gives from and t of 1 gives to.
        int r = (int) Math.round((from >> 16 & 0xFF) + ((to >> 16 & 0xFF) - (from >> 16 & 0xFF)) * t);
        int g = (int) Math.round((from >> 8 & 0xFF) + ((to >> 8 & 0xFF) - (from >> 8 & 0xFF)) * t);
        int b = (int) Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    public static int shadeFor(double cellX, double cellY, int cols, int rows) {
        // t runs from 0 at the top-left to 1 at the far corner. The midpoint t = 0.5 gives exactly
        // TILE_PALETTE[1], and each half blends between adjacent palette colours.
        double t = Math.max(0, Math.min(1, (cellX + cellY) / (cols + rows)));
        return t <= 0.5
                ? blendColor(TILE_PALETTE[0], TILE_PALETTE[1], t / 0.5)
                : blendColor(TILE_PALETTE[1], TILE_PALETTE[2], (t - 0.5) / 0.5);
    }

    public static List<Tile> buildTiles(int total) {
        List<Tile> tiles = new ArrayList<>();
        if (total < 12) return tiles;
        TileGrid grid = computeTiles(total);
        int longSide = grid.longSide();
        int[] profile = cornerProfile(longSide);
        for (int p = 0; p < OFFSETS.length; p++) {
            // The last offset draws the accent tile with the accent palette.
            boolean isAccent = (p == OFFSETS.length - 1);
            int x0 = OFFSETS[p][0] * (longSide + grid.shortSide());
            int y0 = grid.margin() + OFFSETS[p][1] * (longSide + grid.shortSide());
            // The horizontal centre is shared by every strip of a tile, so colour varies only with
            // the row.
            double cx = x0 + longSide / 2.0;
            for (int row = 0; row < longSide; ) {
                int inset = profileAt(profile, row, longSide);
                int end = row + 1;
                while (end < longSide && profileAt(profile, end, longSide) == inset) end++;
                int topColor, bottomColor;
                if (isAccent) {
                    topColor = blendColor(ACCENT_PALETTE[0], ACCENT_PALETTE[1], row / (double) longSide);
                    bottomColor = blendColor(ACCENT_PALETTE[0], ACCENT_PALETTE[1], end / (double) longSide);
                } else {
                    // The margin is subtracted so the shading depends on the position within the
                    // grid, not on the vertical centring.
                    topColor = shadeFor(cx, y0 - grid.margin() + row, grid.width(), grid.span());
                    bottomColor = shadeFor(cx, y0 - grid.margin() + end, grid.width(), grid.span());
                }
                // The inset is applied on both sides, and end is the first row not covered, so
                // strips stack without overlap.
                tiles.add(new Tile(x0 + inset, y0 + row, x0 + longSide - inset, y0 + end, topColor, bottomColor));
                row = end;
            }
        }
        return tiles;
    }

    // the profile covers the top rows; the bottom rows mirror it
    private static int profileAt(int[] profile, int index, int side) {
        // For side 22 with a profile of 6, index 21 mirrors to 0 and uses profile[0]; index 10
        // mirrors to 11, past the profile, and gets 0.
        if (index < profile.length) return profile[index];
        int mirror = side - 1 - index;
        return mirror < profile.length ? profile[mirror] : 0;
    }
}
