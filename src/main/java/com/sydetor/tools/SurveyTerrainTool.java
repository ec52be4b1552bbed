/*
 * Surveys the ground of an x-z area. run reads the area and an optional site, and picks a sampling
 * step that keeps each side at 64 samples or fewer. Inside context.execute it fills three grids
 * indexed [row][column], each row one step in z and each column one step in x: ground height,
 * water flag and surface block id. It then emits them as JSON: a height array, a letter map with a
 * legend, ground statistics, water and tree counts, and an optional flattest dry site found by
 * HeightGrid. A column that gives no reading keeps HeightGrid.NO_DATA and a null surface, and
 * every later pass relies on those two markers.
 */
package com.sydetor.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Samples an area into a grid of ground heights, surface blocks and water columns, and can look
 * for the flattest dry site of a given size. Columns in unloaded chunks report {@code null}.
 * Logs and leaves are looked through, so a wooded area reads as the ground under the trees.
 */
final class SurveyTerrainTool extends AbstractTool {

    /** The largest area a survey covers: 256 by 256 blocks. */
    static final int MAX_AREA = 256;

    /** The default sampling: about 32 samples across the longest side. */
    static final int SAMPLES_ACROSS = 32;

    /**
     * The most samples read across the longest side, whatever step was given; the step is made
     * coarser until the grid fits, and the grid reports the step it used.
     */
    static final int MAX_SAMPLES = 64;

    /**
     * Registers the tool as "survey_terrain" with its description and schema.
     */
    SurveyTerrainTool(WorldQuery query) {
        super(query, "survey_terrain",
            "Maps the ground of an area (only the x and z of min and max matter, at most 256 blocks "
                + "across): the height of the top ground block of each column (trees are looked "
                + "through), what the ground is made of, and whether it is water. 'heights' has one "
                + "row per z (north to south) and one number per x (west to east), sampled every "
                + "'step' blocks. Also gives the lowest, highest and average ground height. With "
                + "'site' it finds the flattest dry spot for a footprint of that width (x) and depth "
                + "(z). Use it before building to place a build on good ground; then use flatten to "
                + "level it.",
            "{\"type\":\"object\",\"properties\":{"
                + "\"min\":{\"type\":\"object\",\"properties\":{\"x\":{\"type\":\"integer\"},"
                + "\"y\":{\"type\":\"integer\"},\"z\":{\"type\":\"integer\"}},"
                + "\"required\":[\"x\",\"y\",\"z\"]},"
                + "\"max\":{\"type\":\"object\",\"properties\":{\"x\":{\"type\":\"integer\"},"
                + "\"y\":{\"type\":\"integer\"},\"z\":{\"type\":\"integer\"}},"
                + "\"required\":[\"x\",\"y\",\"z\"]},"
                + "\"step\":{\"type\":\"integer\",\"description\":\"Sample every Nth column (default: "
                + "about 32 samples across).\"},"
                + "\"site\":{\"type\":\"object\",\"properties\":{\"width\":{\"type\":\"integer\"},"
                + "\"depth\":{\"type\":\"integer\"}},\"required\":[\"width\",\"depth\"]}},"
                + "\"required\":[\"min\",\"max\"]}");
    }

    @Override
    protected String run(JsonObject args) {
        // Only the x and z of the resulting box are used below. y plays no part in sampling.
        Cuboid area = Cuboid.of(ToolArgs.getCoord(args, "min"), ToolArgs.getCoord(args, "max"));
        // Both sizes are kept as long for the check. The 256 cap is what makes the int casts below
        // safe.
        long sizeX = area.width();
        long sizeZ = area.depth();
        if (sizeX > MAX_AREA || sizeZ > MAX_AREA) {
            throw new BuildException("The area is " + sizeX + " x " + sizeZ + " blocks; survey at most "
                + MAX_AREA + " x " + MAX_AREA + ".");
        }
        int longestSide = (int) Math.max(sizeX, sizeZ);
        // 0 stands for "not given", as does a missing or null step.
        int requestedStep = ToolArgs.getIntOrDefault(args, "step", 0);
        // Negative values and values over 256 are rejected. 0 passes here and falls through to the
        // default step.
        if (requestedStep < 0 || requestedStep > MAX_AREA) {
            throw new BuildException("step must be between 1 and " + MAX_AREA + ".");
        }
        // The default step is ceil(longest / 32), and at least 1. Example: a longest side of 100
        // gives 4, which is 25 samples.
        int defaultStep = Math.max(1, ceilDiv(longestSide, SAMPLES_ACROSS));
        // Whatever step is chosen, it is raised to at least ceil(longest / 64). Example: longest
        // 256 with step 1 requested gives max(1, 4) = 4, which is 64 columns.
        int step = Math.max(requestedStep > 0 ? requestedStep : defaultStep, ceilDiv(longestSide, MAX_SAMPLES));
        // Example: sizeX 100 with step 4 gives 25 columns, at x offsets 0, 4 and so on up to 96.
        // The last sample can fall short of max.x.
        int columns = ceilDiv((int) sizeX, step);
        int rows = ceilDiv((int) sizeZ, step);

        int siteWidth = 0;
        int siteDepth = 0;
        // A site given as JSON null counts as absent.
        if (args.has("site") && !args.get("site").isJsonNull()) {
            JsonObject site = ToolArgs.getObject(args, "site");
            siteWidth = ToolArgs.getInt(site, "width", "site.width");
            siteDepth = ToolArgs.getInt(site, "depth", "site.depth");
            // Without a site, siteWidth stays 0, and that switches the search off later.
            if (siteWidth < 1 || siteDepth < 1) {
                throw new BuildException("site.width and site.depth must be at least 1.");
            }
        }
        // Final copies let the lambda read the site size.
        final int siteW = siteWidth;
        final int siteD = siteDepth;

        return context.execute("survey",
            target -> {
                var level = target.getReader();
                target.countUnloadedChunks(area);
                int[][] heights = new int[rows][columns];
                // Which columns are water; the site search keeps to dry columns.
                boolean[][] water = new boolean[rows][columns];
                // The surface block of each column, tallied into the map legend below.
                String[][] surface = new String[rows][columns];
                int waterColumns = 0;
                int treeColumns = 0;
                for (int row = 0; row < rows; row++) {
                    for (int column = 0; column < columns; column++) {
                        // Sample positions come from min plus index times step, so a column's
                        // index maps straight back to world x.
                        int x = area.getMin().x() + column * step;
                        int z = area.getMin().z() + row * step;
                        // HeightGrid.NO_DATA marks a column with no reading, either an unloaded
                        // chunk or no block. It is written out as JSON null, and the stats and
                        // site search see the same marker.
                        heights[row][column] = HeightGrid.NO_DATA;
                        // An unloaded chunk leaves NO_DATA, no water flag and a null surface for
                        // that column.
                        if (!level.hasChunkAt(new BlockPos(x, level.getMinY(), z))) {
                            continue;
                        }
                        // The top motion-blocking block of the column, leaves not counted.
                        int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
                        // The heightmap found no block at or above the world's minimum y, so the
                        // column keeps NO_DATA.
                        if (top < level.getMinY()) {
                            continue;
                        }
                        BlockState state = level.getBlockState(new BlockPos(x, top, z));
                        // Water is judged at the heightmap's top block, before the walk down
                        // through trees.
                        boolean wet = !state.getFluidState().isEmpty();
                        // Walk down through logs and leaves to the ground under a tree.
                        boolean underTree = false;
                        // The walk stops at the world's minimum y. A log or leaves column reaching
                        // that far reports the minimum y, with that block as its surface.
                        while (top > level.getMinY()
                            && (state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES))) {
                            underTree = true;
                            top--;
                            state = level.getBlockState(new BlockPos(x, top, z));
                        }
                        heights[row][column] = top;
                        water[row][column] = wet;
                        // The surface is stored as a registry id string such as
                        // minecraft:grass_block.
                        surface[row][column] = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
                        if (wet) {
                            waterColumns++;
                        }
                        if (underTree) {
                            treeColumns++;
                        }
                    }
                }
                // Surface blocks ordered by how many columns they cover; the first 26 get a letter
                // in the surface map.
                Map<String, Integer> coverage = new HashMap<>();
                // Only columns with a reading are tallied.
                for (String[] row : surface) {
                    for (String id : row) {
                        if (id != null) {
                            coverage.merge(id, 1, Integer::sum);
                        }
                    }
                }
                List<String> surfaces = new ArrayList<>(coverage.keySet());
                // The list is sorted by coverage, largest first. Blocks with equal counts keep
                // HashMap order, so their letters are not fixed between runs.
                surfaces.sort((a, b) -> coverage.get(b) - coverage.get(a));

                JsonObject out = new JsonObject();
                JsonObject origin = new JsonObject();
                origin.addProperty("x", area.getMin().x());
                origin.addProperty("z", area.getMin().z());
                out.add("origin", origin);
                out.addProperty("step", step);
                out.addProperty("columns", columns);
                out.addProperty("rows", rows);

                JsonArray heightsJson = new JsonArray();
                JsonArray mapRows = new JsonArray();
                for (int row = 0; row < rows; row++) {
                    JsonArray rowHeights = new JsonArray();
                    StringBuilder mapRow = new StringBuilder();
                    for (int column = 0; column < columns; column++) {
                        // NO_DATA cells are written as JSON null, so a missing reading is not
                        // shown as a height.
                        rowHeights.add(heights[row][column] == HeightGrid.NO_DATA
                            ? JsonNull.INSTANCE : new JsonPrimitive(heights[row][column]));
                        // A dot marks a column with no reading.
                        if (surface[row][column] == null) {
                            mapRow.append('.');
                        } else {
                            // Example: the 27th most common surface gets index 26 and is drawn as
                            // '?'.
                            int index = surfaces.indexOf(surface[row][column]);
                            mapRow.append(index < 26 ? (char) ('a' + index) : '?');
                        }
                    }
                    heightsJson.add(rowHeights);
                    mapRows.add(mapRow.toString());
                }
                out.add("heights", heightsJson);
                out.add("surface", mapRows);
                JsonObject legend = new JsonObject();
                // The legend lists only the 26 lettered surfaces, matching the map.
                for (int i = 0; i < Math.min(26, surfaces.size()); i++) {
                    legend.addProperty(String.valueOf((char) ('a' + i)), surfaces.get(i));
                }
                out.add("legend", legend);

                // A null result leaves out the "ground" object.
                HeightGrid.HeightStats stats = HeightGrid.heightStats(heights);
                if (stats != null) {
                    JsonObject ground = new JsonObject();
                    ground.addProperty("min", stats.min());
                    ground.addProperty("max", stats.max());
                    // The mean is rounded to one decimal: 64.37 becomes 643.7, rounds to 644, and
                    // gives 64.4.
                    ground.addProperty("mean", Math.round(stats.mean() * 10.0) / 10.0);
                    ground.addProperty("range", stats.span());
                    out.add("ground", ground);
                }
                out.addProperty("water_columns", waterColumns);
                out.addProperty("tree_columns", treeColumns);

                // The search runs only when a site was given, since otherwise siteW is 0.
                if (siteW > 0) {
                    // The footprint is converted to samples, with rows from depth first and
                    // columns from width. Example: depth 10 at step 4 gives 3 rows.
                    HeightGrid.FlatSpot spot = HeightGrid.findFlatSpotMasked(
                        heights, water, ceilDiv(siteD, step), ceilDiv(siteW, step));
                    if (spot == null) {
                        out.addProperty("site", "none: no dry, loaded spot of " + siteW + " x "
                            + siteD + " fits in the surveyed area");
                    } else {
                        JsonObject site = new JsonObject();
                        // The spot's row and column map back to world x and z the same way the
                        // samples were taken.
                        site.addProperty("x", area.getMin().x() + spot.column() * step);
                        site.addProperty("z", area.getMin().z() + spot.row() * step);
                        site.addProperty("width", siteW);
                        site.addProperty("depth", siteD);
                        site.addProperty("ground_y", spot.groundY());
                        site.addProperty("max_deviation", spot.maxDeviation());
                        out.add("site", site);
                    }
                }
                return out.toString();
            });
    }

    /**
     * This expects a positive b. Example: ceilDiv(100, 32) = 131 / 32 = 4.
     */
    private static int ceilDiv(int a, int b) {
        return (a + b - 1) / b;
    }
}
