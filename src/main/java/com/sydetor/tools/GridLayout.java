/*
 * Places count equal cells row by row in a fixed number of columns, with the same gap between
 * columns and rows. Coordinates are relative to the top-left of the grid, and the total height is
 * returned alongside the cells.
 */
package com.sydetor.tools;

import java.util.ArrayList;
import java.util.List;

public final class GridLayout {

    public record Cell(float x, float y, float width, float height) {

        /**
         * Both edges are inclusive, so a point on the shared border of two cells hits both.
         */
        public boolean contains(double px, double py) {
            return px >= x && px <= x + width && py >= y && py <= y + height;
        }
    }

    public record GridResult(List<Cell> cells, float height) {
    }

    private GridLayout() {
    }

    public static GridResult layout(int count, float availableWidth, int columns,
                                    float gap, float cellHeight) {
        if (columns < 1) {
            throw new IllegalArgumentException("columns must be at least 1");
        }
        if (count <= 0) {
            return new GridResult(List.of(), 0f);
        }
        // Example: a width of 100, 3 columns and a gap of 5 give (100 - 10) / 3 = 30. The width
        // drops to 0 when the gaps alone exceed the available width.
        float cellWidth = Math.max(0f, (availableWidth - gap * (columns - 1)) / columns);
        List<Cell> cells = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            int column = i % columns;
            float x = column * (cellWidth + gap);
            float y = row * (cellHeight + gap);
            cells.add(new Cell(x, y, cellWidth, cellHeight));
        }
        // Ceiling division: 7 cells in 3 columns make 3 rows, so the height is 3 cell heights plus
        // 2 gaps.
        int rows = (count + columns - 1) / columns;
        float totalHeight = rows * cellHeight + (rows - 1) * gap;
        return new GridResult(List.copyOf(cells), totalHeight);
    }
}
