package com.sydetor.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Draws a box as seen from one side or from the top: every cell shows the first
 * non-air block along its line of sight, up to a given depth.
 *
 * Reads blocks through the same LayerRenderer.BlockSource as LayerRenderer.
 */
public final class SliceRenderer {

    public enum View {
        NORTH, SOUTH, EAST, WEST, TOP;

        public static View parse(String value) {
            if (value == null || value.isBlank()) {
                throw new IllegalArgumentException("view must be north, south, east, west or top.");
            }
            try {
                return View.valueOf(value.strip().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("view must be north, south, east, west or top, got '" + value + "'.");
            }
        }
    }

    public record Projection(List<String> rows, Map<String, String> legend, int unrenderedBlocks) {}

    private static final String symbols = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private SliceRenderer() {}

    public static Projection project(
            int sizeX, int sizeY, int sizeZ, View view, int depth,
            LayerRenderer.BlockSource source) {
        // A null view is rejected here because the switches below would throw on it.
        if (sizeX < 1 || sizeY < 1 || sizeZ < 1 || view == null || depth < 1) {
            throw new IllegalArgumentException("The box needs a size of at least 1, a view and a depth of at least 1.");
        }

        // Columns run left to right as seen by the viewer. Rows run top to
        // bottom; from the top they run north to south.
        int columns = switch (view) {
            case NORTH, SOUTH, TOP -> sizeX;
            case EAST, WEST -> sizeZ;
        };
        // From the top, rows follow z; from a side, rows follow y, and firstSolid draws the top
        // layer first.
        int rows = view == View.TOP ? sizeZ : sizeY;

        String[][] cells = new String[rows][columns];
        Map<String, Integer> counts = new HashMap<>();
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // North and east viewers see x or z running the other way, so the column index is
                // reversed to keep the image as the viewer sees it.
                int boxColumn = view == View.NORTH || view == View.EAST
                        ? columns - 1 - column : column;
                String block = firstSolid(view, row, boxColumn, sizeX, sizeY, sizeZ, depth, source);
                cells[row][column] = block;
                // Cells with nothing visible stay null and are not counted, so they never use up a
                // symbol.
                if (block != null) {
                    counts.merge(block, 1, Integer::sum);
                }
            }
        }

        // Most common first, ties by name.
        List<String> materials = new ArrayList<>(counts.keySet());
        // Counts are compared as int values because comparing the boxed Integers by reference
        // would be unreliable beyond the small cached values.
        materials.sort((a, b) -> counts.get(b).intValue() != counts.get(a).intValue()
                ? counts.get(b) - counts.get(a)
                : a.compareTo(b));

        Map<String, Character> symbolOf = new HashMap<>();
        Map<String, String> legend = new LinkedHashMap<>();
        int unrendered = 0;
        for (int i = 0; i < materials.size(); i++) {
            // Only the first symbols.length() materials get a letter; the rest show as '#' and
            // their cell count goes into unrendered.
            if (i < symbols.length()) {
                symbolOf.put(materials.get(i), symbols.charAt(i));
                legend.put(String.valueOf(symbols.charAt(i)), materials.get(i));
            } else {
                unrendered += counts.get(materials.get(i));
            }
        }

        List<String> image = new ArrayList<>(rows);
        for (int row = 0; row < rows; row++) {
            StringBuilder line = new StringBuilder(columns);
            for (int column = 0; column < columns; column++) {
                String block = cells[row][column];
                line.append(block == null ? '.' : symbolOf.getOrDefault(block, '#'));
            }
            image.add(line.toString());
        }
        // Here unrendered counts only visible cells, not every block of those materials in the
        // box.
        return new Projection(List.copyOf(image), legend, unrendered);
    }

    // The first non-air block along the cell's line of sight, within the depth
    // asked for. Looking from the top it is whatever stands highest.
    private static String firstSolid(
            View view, int row, int column, int sizeX, int sizeY, int sizeZ, int depth,
            LayerRenderer.BlockSource source) {
        // Depth may exceed the box; the walk stops as soon as a step leaves the box, then returns
        // null.
        for (int step = 0; step < depth; step++) {
            String block = switch (view) {
                // A northern viewer looks south, so the walk starts at z = 0; the southern case
                // starts at the far end.
                case NORTH -> step < sizeZ ? source.at(column, sizeY - 1 - row, step) : UNREACHABLE;
                case SOUTH -> {
                    int z = sizeZ - 1 - step;
                    yield z >= 0 ? source.at(column, sizeY - 1 - row, z) : UNREACHABLE;
                }
                case EAST -> {
                    int x = sizeX - 1 - step;
                    yield x >= 0 ? source.at(x, sizeY - 1 - row, column) : UNREACHABLE;
                }
                case WEST -> step < sizeX ? source.at(step, sizeY - 1 - row, column) : UNREACHABLE;
                case TOP -> {
                    int y = sizeY - 1 - step;
                    yield y >= 0 ? source.at(column, y, row) : UNREACHABLE;
                }
            };
            // An identity comparison, so a block source returning an empty string is never taken
            // for leaving the box.
            if (block == UNREACHABLE) {
                return null; // Left the box before finding a solid block.
            }
            if (!isAir(block)) {
                return block;
            }
        }
        return null;
    }

    // Marks a step that has left the box; compared by identity.
    private static final String UNREACHABLE = new String();

    private static boolean isAir(String block) {
        return block == null || block.equals("air") || block.equals("cave_air") || block.equals("void_air");
    }
}
