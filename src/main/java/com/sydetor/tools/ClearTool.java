/*
 * Grows trees of one species at a list of points and writes them only into cells that are
 * currently passable. run turns the arguments into one TreeGenerator.TreeConfig and generates
 * every tree before the world is touched. blockText maps each placement to a block-state text, and
 * the placements merge into one ordered map in which the earliest tree keeps a shared cell. While
 * merging, it gathers the union of placement bounds and the height and canopy ranges. Inside
 * context.execute it then checks the zone, filters out occupied cells, charges the budget for what
 * is left and writes it.
 */
package com.sydetor.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The tree tool: grows whole trees of one species, each at its own root block. */
final class ClearTool extends AbstractTool {

    /**
     * Registers the tool as tree with its caller-facing description and JSON schema; species and
     * at are the only required properties.
     */
    ClearTool(WorldQuery query) {
        super(query, "tree", """
                Grows whole trees in one call: trunk, branches, crown and, where the species has them, roots and \
                vines. species oak, birch, spruce, dark_oak, acacia, cherry, jungle, mangrove, palm, dead (bare \
                branches) or willow. 'at' lists one point per tree: the block where its lowest log goes, one above \
                the ground. height, canopy (the crown radius) and lean are derived from the species unless given; \
                roots true or false overrides whether the trees get roots. A tree writes only into air, leaves and \
                small plants, so it grows around what is built or solid. The same seed and point give the same \
                tree; change seed for another one. Example: {"species":"oak","at":[{"x":10,"y":65,"z":4},\
                {"x":18,"y":66,"z":9}],"seed":3}. Every block placed counts against the block limit.""",
                "{\"type\":\"object\",\"properties\":{"
                        + "\"species\":{\"type\":\"string\",\"enum\":[\"oak\",\"birch\",\"spruce\",\"dark_oak\","
                        + "\"acacia\",\"cherry\",\"jungle\",\"mangrove\",\"palm\",\"dead\",\"willow\"]},"
                        + "\"at\":{\"type\":\"array\",\"minItems\":1,\"items\":" + BlockArguments.positionSchema(
                                "The block where a trunk's lowest log goes: one above the ground.") + "},"
                        + "\"height\":{\"type\":\"integer\",\"minimum\":3,\"maximum\":48,\"description\":\"Trunk"
                        + " height in blocks. Default: the species' own, varied per tree.\"},"
                        + "\"canopy\":{\"type\":\"integer\",\"minimum\":1,\"maximum\":12,\"description\":\"Crown"
                        + " radius in blocks. Default: follows the height.\"},"
                        + "\"lean\":{\"type\":\"number\",\"minimum\":0,\"maximum\":1,\"description\":\"0 stands"
                        + " straight, 1 leans strongly. Default: varied per tree within the species' range.\"},"
                        + "\"roots\":{\"type\":\"boolean\",\"description\":\"Whether the trees grow roots. Default:"
                        + " wide trunks, mangroves and trees of height 16 or more.\"},"
                        + "\"seed\":{\"type\":\"integer\",\"default\":0,\"description\":\"Changes the trees. Default"
                        + " 0.\"}},\"required\":[\"species\",\"at\"]}");
    }

    @Override
    protected String run(JsonObject args) {
        TreeGenerator.Species species = TreeGenerator.Species.parse(ToolArgs.getString(args, "species"));
        List<GridOffset> points = readPoints(args);
        // Each optional argument becomes null when it is absent, so the config gets null rather
        // than a made-up value for anything the caller left out.
        Integer height = BlockArguments.hasArg(args, "height") ? ToolArgs.getInt(args, "height", "height") : null;
        Integer canopy = BlockArguments.hasArg(args, "canopy") ? ToolArgs.getInt(args, "canopy", "canopy") : null;
        Double lean = BlockArguments.hasArg(args, "lean") ? BlockArguments.getNumber(args, "lean", 0) : null;
        Boolean roots = BlockArguments.hasArg(args, "roots") ? ToolArgs.getBoolean(args, "roots", false) : null;
        TreeGenerator.TreeConfig config = new TreeGenerator.TreeConfig(
                species, height, ToolArgs.getIntOrDefault(args, "seed", 0), lean, canopy, roots);

        // Picks the wood that names logs and leaves: palm uses jungle, dead uses spruce and willow
        // uses oak, while other species use their own lowerName(). A palm log on the y axis
        // therefore becomes minecraft:jungle_log[axis=y].
        String wood = switch (species) {
            case PALM -> "jungle";
            case DEAD -> "spruce";
            case WILLOW -> "oak";
            default -> species.lowerName();
        };
        // Every tree is generated, and so validated, and every block resolved before the world is
        // touched. Where trees overlap, the first one keeps the cell.
        Map<GridOffset, BlockState> blocks = new LinkedHashMap<>();
        // Caches parsed states by their text, so each distinct block text is parsed only once
        // across all trees.
        Map<String, BlockState> states = new HashMap<>();
        List<GridOffset> corners = new ArrayList<>();
        // The minimums start at Integer.MAX_VALUE and the maximums at 0, so the first tree sets
        // all four values. readPoints guarantees at least one tree, so these start values never
        // reach the summary.
        int minHeight = Integer.MAX_VALUE;
        int maxHeight = 0;
        int minCanopy = Integer.MAX_VALUE;
        int maxCanopy = 0;
        for (GridOffset point : points) {
            TreeGenerator.GeneratedTree tree = TreeGenerator.generate(point, config);
            for (TreeGenerator.Placement placement : tree.placements()) {
                // putIfAbsent keeps the block of the first tree that claims a position; later
                // trees lose overlapping cells.
                blocks.putIfAbsent(placement.position(),
                        states.computeIfAbsent(blockText(placement, species, wood), BlockStates::parseState));
            }
            // Crowns rise above boundingBox(), so the zone is checked on what is actually placed.
            corners.add(tree.placementBounds().getMin());
            corners.add(tree.placementBounds().getMax());
            minHeight = Math.min(minHeight, tree.height());
            maxHeight = Math.max(maxHeight, tree.height());
            minCanopy = Math.min(minCanopy, tree.canopy());
            maxCanopy = Math.max(maxCanopy, tree.canopy());
        }
        // The union of every tree's placement bounds. Trees spanning x 8..12 and 15..21 give an
        // area spanning x 8..21, and y and z combine the same way.
        Cuboid area = StairsTool.boundingBox(corners);
        String proportions = "height " + describeRange(minHeight, maxHeight)
                + ", canopy " + describeRange(minCanopy, maxCanopy);

        // Everything before this point is computed without world access; the lambda below is the
        // only part that reads or writes blocks.
        return context.execute("tree", t -> {
            // The zone is checked before any block is read or written.
            t.checkAreaInZone(area);
            // Only cells a tree may grow into are written: air, dry leaves and small plants.
            Map<BlockPos, BlockState> writes = new LinkedHashMap<>();
            blocks.forEach((position, state) -> {
                BlockPos pos = ToolArgs.toBlockPos(position);
                // Cells holding anything not passable are skipped silently, so a trunk grows
                // around a wall instead of replacing it.
                if (BlockReplaceRules.isPassable(t.getBlockState(pos))) {
                    writes.put(pos, state);
                }
            });
            // Charges only for the cells actually written after filtering, not for every generated
            // placement.
            t.getBudget().consume(writes.size());
            // Writes follow the insertion order of blocks, which is tree by tree in placement
            // order.
            writes.forEach(t::setBlock);
            return "Grew " + points.size() + " " + species.lowerName() + (points.size() == 1 ? " tree" : " trees")
                    + " (" + proportions + "): " + writes.size() + " blocks, " + BlockArguments.describeBox(area)
                    + ". Limit left: " + t.getBudget().remaining() + ".";
        });
    }

    /** The {@code at} points: a non-empty array of {x,y,z}. */
    private static List<GridOffset> readPoints(JsonObject args) {
        // A missing key and an explicit JSON null both count as missing.
        JsonElement element = args.get("at");
        if (element == null || element.isJsonNull()) {
            throw new BuildException("Missing required argument 'at' (one {x,y,z} per tree).");
        }
        // Rejects a non-array and an empty array alike, so run always has at least one tree.
        if (!element.isJsonArray() || element.getAsJsonArray().isEmpty()) {
            throw new BuildException("Argument 'at' must be an array of one or more {x,y,z} points, one per tree.");
        }
        JsonArray array = element.getAsJsonArray();
        List<GridOffset> points = new ArrayList<>();
        for (int index = 0; index < array.size(); index++) {
            // Labels like at[2] make errors from ToolArgs.getInt point at the exact element and
            // coordinate, such as at[2].y.
            String name = "at[" + index + "]";
            if (!array.get(index).isJsonObject()) {
                throw new BuildException("Argument '" + name + "' must be an object with x, y and z.");
            }
            JsonObject point = array.get(index).getAsJsonObject();
            points.add(new GridOffset(ToolArgs.getInt(point, "x", name + ".x"),
                    ToolArgs.getInt(point, "y", name + ".y"), ToolArgs.getInt(point, "z", name + ".z")));
        }
        return points;
    }

    /**
     * The block a placement becomes: {@code <wood>_log} along its axis, persistent
     * {@code <wood>_leaves}, mangrove roots (logs for other woods) or a vine on the side of the trunk.
     */
    private static String blockText(TreeGenerator.Placement placement, TreeGenerator.Species species, String wood) {
        // The placement's axis name lowercased, for example Y becomes y, to fill the log's axis
        // property.
        String axis = placement.axis().name().toLowerCase(Locale.ROOT);
        return switch (placement.block()) {
            case LOG -> "minecraft:" + wood + "_log[axis=" + axis + "]";
            case LEAVES -> "minecraft:" + wood + "_leaves[persistent=true]";
            // Only mangroves get real mangrove_roots; root placements of other species become logs
            // of their wood along the placement's axis.
            case ROOT -> species == TreeGenerator.Species.MANGROVE
                    ? "minecraft:mangrove_roots"
                    : "minecraft:" + wood + "_log[axis=" + axis + "]";
            // The vine's facing becomes its side property, so a NORTH facing gives
            // minecraft:vine[north=true].
            case VINE -> "minecraft:vine[" + placement.facing().name().toLowerCase(Locale.ROOT) + "=true]";
        };
    }

    /** "7", or "6-9" when the trees differ. */
    private static String describeRange(int min, int max) {
        // Equal bounds print one number: min 7 and max 7 give "7", while min 6 and max 9 give
        // "6-9".
        return min == max ? String.valueOf(min) : min + "-" + max;
    }
}
