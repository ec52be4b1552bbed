/*
 * Scans every position of the box and collects the ones whose current state satisfies the 'from'
 * matcher, and only then charges the block limit for that exact count, before any block is
 * written. Replacement states come from a palette sampled by absolute coordinates, so the same
 * call over the same box gives the same layout. Argument parsing and the size cap run before
 * context.execute. The zone check, the scan, the budget and the writes all run inside it, on the
 * same ctx.
 */
package com.sydetor.tools;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Replaces, inside a box, every block matching {@code from}; the {@code to} palette is picked
 * by position, so a gradient or random mix stays reproducible. Only the replaced blocks
 * count against the block limit.
 */
final class ReplaceTool extends AbstractTool {

    /**
     * Registers the tool name, the description the model reads and the JSON schema of the
     * arguments. 'to' and 'palette' are both left out of required, and parsePalette reads
     * whichever is given.
     */
    ReplaceTool(WorldQuery worldQuery) {
        super(worldQuery, "replace",
                "Replaces every block matching 'from' with 'to' inside a box. 'from' may name "
                        + "only a block (all its states match) or include properties (only those must match). "
                        + "'to' is one block, or give a 'palette' of mixed blocks to weather or vary what is there. "
                        + "Only the replaced blocks count against the limit.",
                "{\"type\":\"object\",\"properties\":{"
                        + "\"min\":{\"type\":\"object\",\"properties\":{\"x\":{\"type\":\"integer\"},\"y\":{\"type\":\"integer\"},\"z\":{\"type\":\"integer\"}},\"required\":[\"x\",\"y\",\"z\"]},"
                        + "\"max\":{\"type\":\"object\",\"properties\":{\"x\":{\"type\":\"integer\"},\"y\":{\"type\":\"integer\"},\"z\":{\"type\":\"integer\"}},\"required\":[\"x\",\"y\",\"z\"]},"
                        + "\"from\":{\"type\":\"string\",\"description\":\"Block id with optional state, e.g. minecraft:stone or minecraft:oak_stairs[facing=north,half=bottom]\"},"
                        + "\"to\":{\"type\":\"string\",\"description\":\"Block id with optional state, e.g. minecraft:stone or minecraft:oak_stairs[facing=north,half=bottom]\"},"
                        + "\"palette\":{\"type\":\"object\",\"description\":\"Mixed blocks instead of one block, for natural-looking surfaces. mode 'random' (default) scatters the blocks by weight, like a wall of stone bricks with some cracked and mossy ones; 'gradient' goes from the first block at the bottom of the build to the last at the top, each taking a share of the height proportional to its weight (blend 0-1 mixes neighbours). scale 1-16 makes patches of that size (random only). seed changes the pattern. The pattern is fixed by position, so the same call always gives the same result.\","
                        + "\"properties\":{\"blocks\":{\"type\":\"array\",\"minItems\":1,\"maxItems\":32,\"items\":{\"type\":\"object\",\"properties\":{\"block\":{\"type\":\"string\"},\"weight\":{\"type\":\"number\",\"description\":\"Relative share, default 1\"}},\"required\":[\"block\"]}},"
                        + "\"mode\":{\"type\":\"string\",\"enum\":[\"random\",\"gradient\"]},\"scale\":{\"type\":\"integer\"},\"blend\":{\"type\":\"number\"},\"seed\":{\"type\":\"integer\"}},\"required\":[\"blocks\"]}},"
                        + "\"required\":[\"min\",\"max\",\"from\"]}");
    }

    @Override
    protected String run(JsonObject args) {
        Cuboid area = Cuboid.of(ToolArgs.getCoord(args, "min"), ToolArgs.getCoord(args, "max"));
        BlockStates.BlockMatcher matcher = BlockStates.parseMatcher(ToolArgs.getString(args, "from"));
        // The box's lowest and highest y go to the palette so a gradient runs over the box height,
        // e.g. min y 60 and max y 79 spread the blocks over 20 rows.
        BlockPalette<BlockState> palette = BlockPaletteParser.parsePalette(args, "to",
                area.getMin().y(), area.getMax().y());
        // Errors in min, max, from or the palette are reported before this cap. The cap limits
        // blocks scanned, not blocks replaced: a 100 by 100 by 101 box holds 1010000 and is
        // refused even if nothing in it matches.
        if (area.volume() > 1000000L) {
            throw new BuildException("The area has " + area.volume()
                    + " blocks; scan at most 1000000.");
        }

        return context.execute("replace", ctx -> {
            ctx.checkAreaInZone(area);

            // Matches are gathered before any write so the budget sees the full count first. The
            // box is walked once, so a position is tested against its state before the call, never
            // against a block this call placed.
            List<BlockPos> matching = new ArrayList<>();
            area.forEachBlock(Cuboid.FillMode.SOLID, offset -> {
                BlockPos pos = ToolArgs.toBlockPos(offset);
                if (matcher.matches(ctx.getBlockState(pos))) {
                    matching.add(pos);
                }
            });
            // Only matching positions are charged, e.g. a 10 by 10 by 10 box holding 200 matching
            // blocks charges 200, not 1000. The whole count is consumed up front, before the loop
            // writes anything.
            ctx.getBudget().checkAvailable(matching.size());
            ctx.getBudget().consume(matching.size());

            int replaced = 0;
            for (BlockPos pos : matching) {
                BlockState replacement = palette.pick(pos.getX(), pos.getY(), pos.getZ());
                // replaced counts only the writes where setBlock returned true, so the reported
                // number can be lower than what was taken from the limit.
                if (ctx.setBlock(pos, replacement)) {
                    replaced++;
                }
            }
            return "Replaced " + replaced + " blocks" + BlockPaletteParser.describePalette(palette)
                    + ". Limit left: " + ctx.getBudget().remaining() + ".";
        });
    }
}
