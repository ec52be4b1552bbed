/*
 * Renders a box of blocks as text slices. render first reads every cell once through a BlockSource
 * into an array and counts each non-air material. It then ranks the materials by count and gives
 * the first 62 a letter or digit. Finally it walks the cached cells along the chosen axis and
 * builds one Layer per coordinate. Air is drawn as '.', a material without a symbol as '#', and
 * the legend maps each symbol in use back to its block id.
 */
package com.sydetor.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Draws a box one cross-section at a time along a chosen axis, with one letter
 * per material and a legend that maps the letters back.
 */
public final class LayerRenderer {

    public enum Axis {
        X, Y, Z;

        public static Axis parse(String value) {
            if (value == null || value.isBlank()) {
                // A missing or blank axis means horizontal slices along y.
                return Y;
            }
            return switch (value.strip().toLowerCase(Locale.ROOT)) {
                case "x" -> X;
                case "y" -> Y;
                case "z" -> Z;
                default -> throw new IllegalArgumentException(
                        "axis must be x, y or z, got '" + value + "'.");
            };
        }
    }

    /** The block id at a position in the box. */
    public interface BlockSource {
        String at(int x, int y, int z);
    }

    /**
     * index is the slice's coordinate along the axis, and rows are the slice's lines as drawn.
     */
    public record Layer(int index, List<String> rows) {}

    /** The symbols are render-local, so the rows mean nothing without this. */
    public record LayerSet(List<Layer> layers, Map<String, String> legend, int unrenderedBlocks) {}

    // Materials beyond these symbols are drawn as '#' and counted as unrendered.
    private static final String symbols = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private LayerRenderer() {}

    public static LayerSet render(int sizeX, int sizeY, int sizeZ, Axis axis, BlockSource source) {
        if (sizeX < 1 || sizeY < 1 || sizeZ < 1 || axis == null) {
            throw new IllegalArgumentException("The box needs a size of at least 1 and an axis.");
        }
        // Caching the cells means the source is called exactly once per position, even though each
        // cell is drawn later in a second pass.
        String[][][] cells = new String[sizeX][sizeY][sizeZ];
        Map<String, Integer> counts = new HashMap<>();
        for (int x = 0; x < sizeX; x++) {
            for (int y = 0; y < sizeY; y++) {
                for (int z = 0; z < sizeZ; z++) {
                    String block = source.at(x, y, z);
                    cells[x][y][z] = block;
                    // Air never gets a symbol or a place in the legend.
                    if (!isAir(block)) {
                        counts.merge(block, 1, Integer::sum);
                    }
                }
            }
        }

        // Most common first, ties by name, so that when the symbols run out it
        // is the rarest materials that lose their letters.
        List<String> materials = new ArrayList<>(counts.keySet());
        // Counts are compared with intValue because != on two Integer objects compares references,
        // which can differ for equal counts outside the small cached range.
        materials.sort((a, b) -> counts.get(b).intValue() != counts.get(a).intValue()
                ? counts.get(b) - counts.get(a)
                : a.compareTo(b));

        Map<String, Character> symbolOf = new HashMap<>();
        // Insertion order follows the ranking, so the legend lists symbols a, b, c and onward,
        // most common material first.
        Map<String, String> legend = new LinkedHashMap<>();
        int unrendered = 0;
        // Example: with 70 distinct materials, the 62 most common get a through 9 and the other 8
        // are drawn as '#', with their block totals added to unrendered.
        for (int i = 0; i < materials.size(); i++) {
            if (i < symbols.length()) {
                symbolOf.put(materials.get(i), symbols.charAt(i));
                legend.put(String.valueOf(symbols.charAt(i)), materials.get(i));
            } else {
                unrendered += counts.get(materials.get(i));
            }
        }

        List<Layer> layers = new ArrayList<>();
        switch (axis) {
            case X -> {
                for (int x = 0; x < sizeX; x++) {
                    List<String> rows = new ArrayList<>();
                    // For vertical slices y counts down so that the top row is the highest layer;
                    // here the columns run along z.
                    for (int y = sizeY - 1; y >= 0; y--) {
                        StringBuilder row = new StringBuilder();
                        for (int z = 0; z < sizeZ; z++) {
                            row.append(symbolFor(cells[x][y][z], symbolOf));
                        }
                        rows.add(row.toString());
                    }
                    layers.add(new Layer(x, rows));
                }
            }
            case Y -> {
                for (int y = 0; y < sizeY; y++) {
                    List<String> rows = new ArrayList<>();
                    // Seen from above: one row per z from 0 upward, with the columns along x.
                    for (int z = 0; z < sizeZ; z++) {
                        StringBuilder row = new StringBuilder();
                        for (int x = 0; x < sizeX; x++) {
                            row.append(symbolFor(cells[x][y][z], symbolOf));
                        }
                        rows.add(row.toString());
                    }
                    layers.add(new Layer(y, rows));
                }
            }
            case Z -> {
                for (int z = 0; z < sizeZ; z++) {
                    List<String> rows = new ArrayList<>();
                    // The top row is again the highest y, and the columns run along x.
                    for (int y = sizeY - 1; y >= 0; y--) {
                        StringBuilder row = new StringBuilder();
                        for (int x = 0; x < sizeX; x++) {
                            row.append(symbolFor(cells[x][y][z], symbolOf));
                        }
                        rows.add(row.toString());
                    }
                    layers.add(new Layer(z, rows));
                }
            }
        }
        return new LayerSet(List.copyOf(layers), legend, unrendered);
    }

    private static boolean isAir(String block) {
        // A null from the source counts as air.
        return block == null || block.equals("air") || block.equals("cave_air") || block.equals("void_air");
    }

    private static char symbolFor(String block, Map<String, Character> symbolOf) {
        if (isAir(block)) {
            return '.';
        }
        Character symbol = symbolOf.get(block);
        // Materials ranked past the last symbol fall back to '#'.
        return symbol == null ? '#' : symbol;
    }
}
