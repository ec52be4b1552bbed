package com.sydetor.tools;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Text renderer for a top-down symbol map. It is pure (no game or I/O types).
 *
 * <p>One map cell covers {@code cellSize * cellSize} blocks. North is up; the
 * columns are labelled under an {@code x} header, each row is headed by its
 * {@code z}. Markers overwrite their own cell and are listed with their
 * position after the legend.
 */
public final class MapRenderer {
    /** A labelled point overlaid onto the grid. */
    public record MapMarker(int x, int z, char symbol, String name) {}

    private static final int LABEL_STEP = 8;

    private MapRenderer() {
    }

    /**
     * @param cells symbols: {@code cells[row][col]}, row 0 = the northmost block
     *     row; each cell covers {@code cellSize * cellSize} blocks; an empty grid
     *     renders as "The map is empty."
     * @param originX x of the westmost block column
     * @param originZ z of the northmost block row
     * @param cellSize blocks per map cell
     * @param markers listed after the legend, each overwriting its cell when inside the map
     * @param legend symbol to name, listed for each symbol actually in {@code cells}
     */
    public static String render(char[][] cells, int originX, int originZ, int cellSize,
                                List<MapMarker> markers, Map<Character, String> legend) {
        // Only the first row decides emptiness; later rows are assumed to have the same length.
        if (cells.length == 0 || cells[0].length == 0) {
            return "The map is empty.";
        }
        int rows = cells.length;
        int cols = cells[0].length;

        char[][] grid = new char[rows][];
        for (int r = 0; r < rows; r++) {
            // Copied so markers never write into the caller's grid.
            grid[r] = cells[r].clone();
        }
        Set<Character> present = new LinkedHashSet<>();
        // Legend presence is taken from the original cells, so a symbol hidden under a marker
        // still appears in the legend.
        for (char[] row : cells) {
            for (char c : row) {
                present.add(c);
            }
        }

        StringBuilder markerText = new StringBuilder();
        for (MapMarker marker : markers) {
            // floorDiv keeps markers west or north of the origin negative, so they are reported
            // outside instead of landing in cell 0.
            int col = Math.floorDiv(marker.x() - originX, cellSize);
            int row = Math.floorDiv(marker.z() - originZ, cellSize);
            markerText.append(marker.symbol()).append(" = ").append(marker.name())
                    .append(" (x ").append(marker.x()).append(", z ").append(marker.z()).append(')');
            if (row >= 0 && row < rows && col >= 0 && col < cols) {
                grid[row][col] = marker.symbol();
                markerText.append('\n');
            } else {
                markerText.append(" is outside this map\n");
            }
        }

        // Inclusive bounds: origin 0, 16 columns at cell size 2 gives x 0 to 31.
        int maxX = originX + cols * cellSize - 1;
        int maxZ = originZ + rows * cellSize - 1;
        StringBuilder out = new StringBuilder();
        out.append("Map of x ").append(originX).append(" to ").append(maxX)
                .append(", z ").append(originZ).append(" to ").append(maxZ)
                .append(" (1 cell = ").append(cellSize).append(" x ").append(cellSize)
                .append(" blocks; north is up, east is right; a cell is named by its north-west corner).\n");

        int zWidth = Math.max(String.valueOf(originZ).length(), String.valueOf(maxZ).length());
        // Width of "z " plus the widest z number plus one space, so row bars line up.
        int labelWidth = "z ".length() + zWidth + 1;
        // The extra LABEL_STEP leaves room for a label starting at the last labelled column.
        char[] header = new char[labelWidth + 2 + cols + LABEL_STEP];
        Arrays.fill(header, ' ');
        // A label every 8 columns, placed so its first character sits above its column.
        for (int col = 0; col < cols; col += LABEL_STEP) {
            String label = String.valueOf(originX + col * cellSize);
            for (int i = 0; i < label.length() && labelWidth + 2 + col + i < header.length; i++) {
                header[labelWidth + 2 + col + i] = label.charAt(i);
            }
        }
        // Written last so "x:" overrides any label text at the start of the line.
        header[0] = 'x';
        header[1] = ':';
        out.append(new String(header).stripTrailing()).append('\n');

        for (int row = 0; row < rows; row++) {
            String label = "z " + (originZ + row * cellSize);
            out.append(label).append(" ".repeat(Math.max(0, labelWidth - label.length())))
                    .append("| ").append(new String(grid[row])).append('\n');
        }

        out.append("Legend: ");
        boolean first = true;
        for (Map.Entry<Character, String> entry : legend.entrySet()) {
            if (present.contains(entry.getKey())) {
                out.append(first ? "" : ", ").append(entry.getKey()).append(" = ").append(entry.getValue());
                first = false;
            }
        }
        out.append('\n').append(markerText);

        // Removes the trailing newline of the marker list, or of the legend when there are no
        // markers.
        return out.toString().stripTrailing();
    }
}
