/*
 * Inspects a box of the world in one of three modes chosen in run. A non-blank view draws a flat
 * projection with SliceRenderer, layout=true draws letter grids per layer with LayerRenderer, and
 * otherwise each block state is counted into a palette. Each mode first checks its own size
 * limits, then reads blocks inside context.execute after checkAreaLoaded. The renderers receive
 * grid offsets relative to the box's min corner plus a name for each cell. Their output is written
 * as JSON, with legends and the coordinate ranges needed to read it.
 */
package com.sydetor.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Shows what is in a box: a palette by default, or a picture of layers on request.
 */
final class InspectAreaTool extends AbstractTool {
    /**
     * Palette and layout cap the box volume; a view caps both the box volume and the number of
     * cells in the drawing.
     */
    static final int MAX_PALETTE_BLOCKS = 32_768;
    static final int MAX_LAYOUT_BLOCKS = 6_000;
    static final long MAX_VIEW_BLOCKS = 2_000_000;
    static final int MAX_VIEW_CELLS = 14_000;
    static final int DEFAULT_VIEW_DEPTH = 64;

    InspectAreaTool(WorldQuery context) {
        super(
                context,
                "inspect_area",
                "Looks at what is in a box of the world. By default it returns a palette: each block (with its"
                        + " state) and how many there are (max 32768 blocks). With layout=true it returns a picture"
                        + " instead: the box cut into layers (along axis y, x or z) as grids of letters with a legend"
                        + " of full block states (air is a dot), so you can check the shape of a roof, the orientation"
                        + " of stairs or a wall's openings (max 6000 blocks). Along y the layers go bottom to top; rows"
                        + " run north to south (z grows) and columns west to east (x grows). Along x or z the rows are"
                        + " heights from the top down. For a check, cut a thin slice (one block thick) through the part"
                        + " you care about; do not probe single blocks one by one. With view=north|south|east|west|top"
                        + " you get instead a flat drawing of the box as seen from that side (a facade, the roof"
                        + " profile) or from above (the plan), each cell being the first block met, air a dot, with a"
                        + " legend; use it to judge silhouette, symmetry, window rhythm and roof shape of what you"
                        + " built (max 14000 cells and 2000000 blocks).",
                """
                        {"type":"object","properties":{\
                        "min":{"type":"object","properties":{"x":{"type":"integer"},"y":{"type":"integer"},"z":{"type":"integer"}},"required":["x","y","z"]},\
                        "max":{"type":"object","properties":{"x":{"type":"integer"},"y":{"type":"integer"},"z":{"type":"integer"}},"required":["x","y","z"]},\
                        "layout":{"type":"boolean","description":"Return layered letter grids instead of a palette."},\
                        "axis":{"type":"string","enum":["y","x","z"],"description":"With layout: the axis the box is cut along (default y)."},\
                        "view":{"type":"string","enum":["north","south","east","west","top"],"description":"Draw the box as seen from that side (the facade you would see standing there) or from above. Columns run left to right as that person sees them: west to east for south, east to west for north, north to south for west, south to north for east; rows go from the top down; for top the columns go west to east and the rows north to south. The answer states the exact ranges."},\
                        "depth":{"type":"integer","description":"With view: how many layers deep to look from the viewer's side (default 64). Use 1 to 3 to see only the facade or the roof surface and ignore what is behind or below."}},\
                        "required":["min","max"]}""");
    }

    @Override
    protected String run(JsonObject args) {
        Cuboid box = Cuboid.of(ToolArgs.getCoord(args, "min"), ToolArgs.getCoord(args, "max"));
        String view = ToolArgs.getStringOrDefault(args, "view", null);
        // A view takes precedence: when it is present and not blank, layout and axis are ignored.
        if (view != null && !view.isBlank()) {
            return drawView(box, view, ToolArgs.getIntOrDefault(args, "depth", DEFAULT_VIEW_DEPTH));
        }
        boolean layout = ToolArgs.getBoolean(args, "layout", false);
        int limit = layout ? MAX_LAYOUT_BLOCKS : MAX_PALETTE_BLOCKS;
        // Layout has the tighter cap; for example, a 20 by 20 by 20 box (8000 blocks) passes as a
        // palette but is refused with layout.
        if (box.volume() > limit) {
            throw new BuildException("The area has " + box.volume() + " blocks; inspect at most " + limit
                    + (layout ? " with layout" : "") + " at a time. Use a smaller box" + (layout ? " or a thinner slice" : "") + ".");
        }
        // The axis is parsed before the world is read, so an invalid axis is refused even in
        // palette mode.
        LayerRenderer.Axis axis = parseAxis(ToolArgs.getStringOrDefault(args, "axis", "y"));

        return context.execute("inspect", target -> {
            target.checkAreaLoaded(box);
            if (layout) {
                return drawLayout(target, box, axis);
            }
            Map<BlockState, Integer> counts = new HashMap<>();
            // Every block in the box is counted under its full state, so stairs facing different
            // ways count as separate entries.
            box.forEachBlock(
                    Cuboid.FillMode.SOLID,
                    offset -> counts.merge(target.getBlockState(ToolArgs.toBlockPos(offset)), 1, Integer::sum));

            List<Map.Entry<BlockState, Integer>> entries = counts.entrySet()
                    .stream()
                    .sorted((a, b) -> b.getValue() - a.getValue())
                    .toList();
            JsonArray palette = new JsonArray();
            for (var entry : entries) {
                JsonObject item = new JsonObject();
                item.addProperty("block", BlockStates.serialize(entry.getKey()));
                item.addProperty("count", entry.getValue());
                palette.add(item);
            }
            JsonObject result = new JsonObject();
            result.addProperty("blocks", box.volume());
            result.add("palette", palette);
            return result.toString();
        });
    }

    /**
     * Validates the view name and depth and checks the drawing against both caps. It then projects
     * the box from that side and returns the picture, the legend and the coordinate ranges as
     * JSON.
     */
    private String drawView(Cuboid box, String viewName, int depth) {
        SliceRenderer.View view;
        try {
            // A bad view name is rethrown as a BuildException with the parser's message.
            view = SliceRenderer.View.parse(viewName);
        } catch (IllegalArgumentException e) {
            throw new BuildException(e.getMessage());
        }
        if (depth < 1) {
            throw new BuildException("depth must be at least 1.");
        }
        // Drawing columns follow z for the east and west views and x otherwise; rows follow z for
        // top and the height otherwise. For example, a box 20 wide, 10 high and 30 deep seen from
        // the east is 30 by 10 = 300 cells.
        long width = view == SliceRenderer.View.EAST || view == SliceRenderer.View.WEST ? box.depth() : box.width();
        long rows = view == SliceRenderer.View.TOP ? box.depth() : box.height();
        // Both caps apply; for example, a box 100 wide, 100 high and 300 deep seen from the south
        // is 10000 cells but 3000000 blocks, so it is refused.
        if (box.volume() > MAX_VIEW_BLOCKS || width * rows > MAX_VIEW_CELLS) {
            throw new BuildException("The view would be " + width + " x " + rows + " cells over " + box.volume()
                    + " blocks; draw at most " + MAX_VIEW_CELLS + " cells and " + MAX_VIEW_BLOCKS
                    + " blocks at a time. Use a smaller box or draw it in parts.");
        }

        return context.execute("inspect", target -> {
            target.checkAreaLoaded(box);
            // Each offset inside the box is named by its block's path, or "air".
            SliceRenderer.Projection projection = SliceRenderer.project(
                    (int) box.width(), (int) box.height(), (int) box.depth(),
                    view, depth, (gx, gy, gz) -> {
                        // Grid offsets are added to the min corner to get world coordinates. Using
                        // the path alone, without namespace or state, gives every state of one
                        // block the same name.
                        var block = target.getBlockState(new BlockPos(box.getMin().x() + gx, box.getMin().y() + gy, box.getMin().z() + gz));
                        return block.isAir() ? "air" : BuiltInRegistries.BLOCK.getKey(block.getBlock()).getPath();
                    });

            JsonObject out = new JsonObject();
            out.addProperty("view", view.name().toLowerCase(Locale.ROOT));
            out.addProperty(
                    "columns",
                    switch (view) {
                        // These ranges spell out the column order given in the schema, so the
                        // caller can map each column back to a coordinate.
                        case SOUTH, TOP -> "x " + box.getMin().x() + " to " + box.getMax().x() + " (west to east)";
                        case NORTH -> "x " + box.getMax().x() + " down to " + box.getMin().x() + " (east to west)";
                        case WEST -> "z " + box.getMin().z() + " to " + box.getMax().z() + " (north to south)";
                        case EAST -> "z " + box.getMax().z() + " down to " + box.getMin().z() + " (south to north)";
                    });
            out.addProperty(
                    "rows",
                    view == SliceRenderer.View.TOP
                            ? "z " + box.getMin().z() + " to " + box.getMax().z() + " (north at the top)"
                            : "y " + box.getMax().y() + " down to " + box.getMin().y());
            JsonArray picture = new JsonArray();
            projection.rows().forEach(picture::add);
            out.add("picture", picture);
            JsonObject legend = new JsonObject();
            projection.legend().forEach(legend::addProperty);
            out.add("legend", legend);
            // The note appears only when the renderer reports cells drawn as # instead of with
            // their own legend entry.
            if (projection.unrenderedBlocks() > 0) {
                out.addProperty(
                        "note",
                        projection.unrenderedBlocks()
                                + " cells of rarer blocks are drawn as # (use a smaller box to see them).");
            }
            return out.toString();
        });
    }

    /**
     * Turns the axis parser's IllegalArgumentException into a BuildException with the same
     * message.
     */
    private static LayerRenderer.Axis parseAxis(String text) {
        try {
            return LayerRenderer.Axis.parse(text);
        } catch (IllegalArgumentException e) {
            throw new BuildException(e.getMessage());
        }
    }

    /**
     * Builds letter-grid layers with LayerRenderer. It reports each layer's coordinate on the cut
     * axis with its rows, plus the shared legend and the box origin.
     */
    private static String drawLayout(BuildTarget target, Cuboid box, LayerRenderer.Axis axis) {
        // Each cell is named by its block's path plus its state properties, or "air".
        LayerRenderer.LayerSet layers = LayerRenderer.render(
                (int) box.width(), (int) box.height(), (int) box.depth(), axis, (gx, gy, gz) -> {
                    var block = target.getBlockState(
                            new BlockPos(box.getMin().x() + gx, box.getMin().y() + gy, box.getMin().z() + gz));
                    if (block.isAir()) {
                        return "air";
                    }
                    String blockPath = BuiltInRegistries.BLOCK.getKey(block.getBlock()).getPath();
                    String full = BlockStates.serialize(block);
                    int brackets = full.indexOf('[');
                    // The state suffix is cut from the serialized form, so
                    // minecraft:oak_stairs[facing=north,half=bottom] becomes
                    // oak_stairs[facing=north,half=bottom]; text without a bracket gives just the
                    // path.
                    return brackets < 0 ? blockPath : blockPath + full.substring(brackets);
                });

        JsonObject out = new JsonObject();
        out.addProperty("axis", axis.name().toLowerCase(Locale.ROOT));
        JsonObject origin = new JsonObject();
        origin.addProperty("x", box.getMin().x());
        origin.addProperty("y", box.getMin().y());
        origin.addProperty("z", box.getMin().z());
        out.add("origin", origin);
        JsonArray list = new JsonArray();
        for (LayerRenderer.Layer layer : layers.layers()) {
            JsonObject item = new JsonObject();
            // The layer index counts from the box's min on the cut axis; for example, with axis x,
            // min x 100 and index 3, the layer is reported at x 103.
            int base = switch (axis) {
                case Y -> box.getMin().y();
                case X -> box.getMin().x();
                case Z -> box.getMin().z();
            };
            item.addProperty(axis.name().toLowerCase(Locale.ROOT), base + layer.index());
            JsonArray rows = new JsonArray();
            layer.rows().forEach(rows::add);
            item.add("rows", rows);
            list.add(item);
        }
        out.add("layers", list);
        JsonObject legend = new JsonObject();
        layers.legend().forEach(legend::addProperty);
        out.add("legend", legend);
        if (layers.unrenderedBlocks() > 0) {
            out.addProperty("note", layers.unrenderedBlocks() + " blocks of rarer kinds are shown as # (use a smaller box to see them).");
        }
        return out.toString();
    }
}
