/*
 * Fills a box with one block or a palette in solid, hollow or outline mode. run parses the
 * corners, the mode and the palette, then rejects boxes above MAX_VOLUME and counts the cells the
 * mode covers. Inside context.execute it checks the budget, checks the zone, charges the count and
 * walks the box. Each cell gets a block picked by its own position, and only the writes that
 * change the world are counted.
 */
package com.sydetor.tools;

import com.google.gson.JsonObject;

import java.util.Locale;

import net.minecraft.world.level.block.state.BlockState;

/** The fill tool: a box of one block or a palette, solid, as a shell or as a frame of edges. */
final class FillTool extends AbstractTool {

    /** The most blocks one call walks; every mode walks the whole box. */
    static final long MAX_VOLUME = 1_000_000L;

    FillTool(WorldQuery query) {
        super(query, "fill",
                "Fills the box between two opposite corners min and max (both included) with one 'block' or a "
                        + "'palette' of mixed blocks. mode solid (default) fills the whole box; hollow places only "
                        + "its six faces and leaves the inside as it is; outline places only its twelve edges. Use "
                        + "minecraft:air to clear a box. Example: {\"min\":{\"x\":0,\"y\":64,\"z\":0},"
                        + "\"max\":{\"x\":9,\"y\":68,\"z\":7},\"block\":\"minecraft:stone_bricks\",\"mode\":\"hollow\"}. "
                        + "At most " + MAX_VOLUME + " blocks per box. Every block placed counts against the block limit.",
                "{\"type\":\"object\",\"properties\":{\"min\":"
                        + BlockArguments.positionSchema("One corner of the box.") + ",\"max\":"
                        + BlockArguments.positionSchema("The opposite corner of the box.")
                        + ",\"block\":{\"type\":\"string\",\"description\":\"Block id with optional state, e.g."
                        + " minecraft:stone or minecraft:oak_stairs[facing=north,half=bottom]. Give block or palette.\"},"
                        + BlockPaletteParser.PALETTE_SCHEMA + ",\"mode\":{\"type\":\"string\",\"enum\":"
                        + "[\"solid\",\"hollow\",\"outline\"],\"default\":\"solid\",\"description\":\"solid (default):"
                        + " the whole box. hollow: the six faces, the inside left as it is. outline: the twelve"
                        + " edges.\"}},\"required\":[\"min\",\"max\"]}");
    }

    @Override
    protected String run(JsonObject args) {
        Cuboid box = Cuboid.of(ToolArgs.getCoord(args, "min"), ToolArgs.getCoord(args, "max"));
        // The mode is stripped and lowercased, so " Hollow " selects hollow; it defaults to solid
        // when absent.
        String modeName = ToolArgs.getStringOrDefault(args, "mode", "solid").strip().toLowerCase(Locale.ROOT);
        Cuboid.FillMode mode = switch (modeName) {
            case "solid" -> Cuboid.FillMode.SOLID;
            case "hollow" -> Cuboid.FillMode.HOLLOW;
            case "outline" -> Cuboid.FillMode.OUTLINE;
            default -> throw new BuildException("Unknown mode '" + modeName + "'. Use solid, hollow or outline.");
        };
        // The palette gets the box's lowest and highest y, which a palette may use to vary blocks
        // by height.
        BlockPalette<BlockState> palette = BlockPaletteParser.parsePalette(args, "block",
                box.getMin().y(), box.getMax().y());
        // The cap applies to the whole box in every mode, so a 100 by 100 by 101 box of 1,010,000
        // cells is refused even as an outline.
        if (box.volume() > MAX_VOLUME) {
            throw new BuildException("The box has " + box.volume() + " blocks; fill at most " + MAX_VOLUME
                    + " at a time.");
        }
        // The mode decides the charge. The six faces of a 10 by 5 by 8 box hold 400 − 8·3·6 = 256
        // cells.
        long count = box.countBlocks(mode);

        return context.execute("fill", target -> {
            // Availability and zone are both checked before anything is consumed, so a refused
            // call is not charged.
            target.getBudget().checkAvailable(count);
            target.checkAreaInZone(box);
            target.getBudget().consume(count);
            // A one-element array, because the lambda below cannot assign a local int.
            int[] changed = {0};
            box.forEachBlock(mode, offset -> {
                // pick is given each cell's coordinates, so a palette can vary from cell to cell.
                if (target.setBlock(ToolArgs.toBlockPos(offset), palette.pick(offset.x(), offset.y(), offset.z()))) {
                    changed[0]++;
                }
            });
            return "Filled " + count + " blocks (" + modeName + ")" + BlockPaletteParser.describePalette(palette)
                    + ": " + changed[0] + " changed. Limit left: " + target.getBudget().remaining() + ".";
        });
    }
}
