/*
 * Turns one JSON tool call into a geometric build. `run` reads the kind and anchor, gets the list
 * of positions from `BlockShapes`, derives their bounding box and a palette, and then passes a
 * closure to `context.execute`. That closure checks the budget and the zone, spends the budget and
 * places each position. The constructor only hands the tool's name, description and JSON schema to
 * `AbstractTool`.
 */
package com.sydetor.tools;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

import net.minecraft.world.level.block.state.BlockState;

/** The shape tool: spheres, domes, cylinders, cones, pyramids, circles and lines of one block or a palette. */
final class PaintTool extends AbstractTool {

    /**
     * The description and schema build `BlockShapes.MAX_RADIUS` and `MAX_HEIGHT` into their text,
     * so the limits the model is told follow those constants. Only `kind` and `center` are listed
     * as required; the other fields are read only by the kinds that use them.
     */
    PaintTool(WorldQuery query) {
        super(query, "shape",
                "Builds a geometric shape around 'center' with one 'block' or a 'palette' of mixed blocks: sphere, "
                        + "dome (the upper half of a sphere), cylinder, cone, pyramid (square), circle (a flat ring "
                        + "one block thick) or line (from center to 'to'). Shapes grow upward from the y of center: "
                        + "a dome, cylinder, cone or pyramid stands on it, a sphere is centred on it. radius 0-"
                        + BlockShapes.MAX_RADIUS + " (every kind but line), height 1-" + BlockShapes.MAX_HEIGHT
                        + " (cylinder, cone, pyramid); hollow keeps only the surface (not for circle and line). "
                        + "Example: {\"kind\":\"dome\",\"center\":{\"x\":0,\"y\":64,\"z\":0},\"radius\":8,"
                        + "\"hollow\":true,\"block\":\"minecraft:glass\"}. Every block placed counts against the "
                        + "block limit.",
                "{\"type\":\"object\",\"properties\":{\"kind\":{\"type\":\"string\",\"enum\":[\"sphere\",\"dome\","
                        + "\"cylinder\",\"cone\",\"pyramid\",\"circle\",\"line\"],\"description\":\"sphere, dome (upper"
                        + " half of a sphere), cylinder, cone, pyramid (square base), circle (flat ring) or line.\"},"
                        + "\"center\":" + BlockArguments.positionSchema("The anchor: shapes grow upward from its y (a"
                        + " sphere is centred on it); for a line, its start.")
                        + ",\"to\":" + BlockArguments.positionSchema("Line only, required there: its end.")
                        + ",\"radius\":{\"type\":\"integer\",\"minimum\":0,\"maximum\":" + BlockShapes.MAX_RADIUS
                        + ",\"description\":\"Every kind except line, required there. For a pyramid the half-width of"
                        + " its base.\"},\"height\":{\"type\":\"integer\",\"minimum\":1,\"maximum\":"
                        + BlockShapes.MAX_HEIGHT + ",\"description\":\"Cylinder, cone and pyramid, required there.\"},"
                        + "\"hollow\":{\"type\":\"boolean\",\"default\":false,\"description\":\"Only the surface, the"
                        + " inside left as it is. Every kind except circle and line. Default false.\"},"
                        + "\"block\":{\"type\":\"string\",\"description\":\"Block id with optional state, e.g."
                        + " minecraft:stone or minecraft:oak_stairs[facing=north,half=bottom]. Give block or palette.\"},"
                        + BlockPaletteParser.PALETTE_SCHEMA + "},\"required\":[\"kind\",\"center\"]}");
    }

    @Override
    protected String run(JsonObject args) {
        // Stripped and lower-cased, so " Dome " selects the dome case.
        String kind = ToolArgs.getString(args, "kind").strip().toLowerCase(Locale.ROOT);
        GridOffset center = ToolArgs.getCoord(args, "center");
        // Circle and line force `hollow` to false even if the call sets it, so the reply never
        // says "hollow circle". Short-circuiting also means `getBoolean` is never called for them.
        boolean hollow = !kind.equals("circle") && !kind.equals("line") && ToolArgs.getBoolean(args, "hollow", false);
        // Each case reads only the arguments its kind needs: a line reads "to" but never radius.
        // An unknown kind throws before the world is touched.
        List<GridOffset> positions = switch (kind) {
            case "sphere" -> BlockShapes.sphere(center, radius(args), hollow);
            case "dome" -> BlockShapes.dome(center, radius(args), hollow);
            case "cylinder" -> BlockShapes.cylinder(center, radius(args), height(args), hollow);
            case "cone" -> BlockShapes.cone(center, radius(args), height(args), hollow);
            case "pyramid" -> BlockShapes.pyramid(center, radius(args), height(args), hollow);
            case "circle" -> BlockShapes.circle(center, radius(args));
            case "line" -> BlockShapes.line(center, ToolArgs.getCoord(args, "to"));
            default -> throw new BuildException("Unknown kind '" + kind
                    + "'. Use sphere, dome, cylinder, cone, pyramid, circle or line.");
        };
        // One box serves two purposes: the zone check in the closure, and the y range (its min and
        // max y) given to the palette parser.
        Cuboid bounds = StairsTool.boundingBox(positions);
        BlockPalette<BlockState> palette = BlockPaletteParser.parsePalette(args, "block",
                bounds.getMin().y(), bounds.getMax().y());
        // Every position is charged, not just those that end up changed. For example, a
        // 10-position line where `setBlock` returns false for 4 positions costs 10 and reports 6
        // changed.
        long count = positions.size();

        return context.execute("shape", target -> {
            // Both checks run before `consume`, so if either throws, no budget is spent and no
            // block is set.
            target.getBudget().checkAvailable(count);
            target.checkAreaInZone(bounds);
            target.getBudget().consume(count);
            int changed = 0;
            for (GridOffset position : positions) {
                // The palette is asked per position with its world coordinates, so the block
                // chosen can vary by place.
                if (target.setBlock(ToolArgs.toBlockPos(position),
                        palette.pick(position.x(), position.y(), position.z()))) {
                    changed++;
                }
            }
            // `count` is the number of positions and `changed` is the number `setBlock` reported
            // true; the limit left is read after the whole loop.
            return "Built a " + (hollow ? "hollow " : "") + kind + " of " + count + " blocks"
                    + BlockPaletteParser.describePalette(palette) + ", " + BlockArguments.describeBox(bounds)
                    + ": " + changed + " changed. Limit left: " + target.getBudget().remaining() + ".";
        });
    }

    /** The required radius of every kind but line; BlockShapes checks its range. */
    private static int radius(JsonObject args) {
        return ToolArgs.getInt(args, "radius", "radius");
    }

    /** The required height of a cylinder, cone or pyramid; BlockShapes checks its range. */
    private static int height(JsonObject args) {
        return ToolArgs.getInt(args, "height", "height");
    }
}
