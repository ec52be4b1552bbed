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
                        + BlockPaletteParser.PALETTE_SCHEMA + "},"
                        + "\"required\":[\"min\",\"max\",\"from\"]}");
    }

    @Override
    protected String run(JsonObject args) {
        Cuboid area = Cuboid.of(ToolArgs.getCoord(args, "min"), ToolArgs.getCoord(args, "max"));
        BlockStates.BlockMatcher matcher = BlockStates.parseMatcher(ToolArgs.getString(args, "from"));
        BlockPalette<BlockState> palette = BlockPaletteParser.parsePalette(args, "to",
                area.getMin().y(), area.getMax().y());
        if (area.volume() > 1000000L) {
            throw new BuildException("The area has " + area.volume()
                    + " blocks; scan at most 1000000.");
        }

        return context.execute2("replace", ctx -> {
            ctx.checkAreaInZone(area);

            List<BlockPos> matching = new ArrayList<>();
            area.forEachBlock(Cuboid.FillMode.SOLID, offset -> {
                BlockPos pos = ToolArgs.toBlockPos(offset);
                if (matcher.matches(ctx.getBlockState(pos))) {
                    matching.add(pos);
                }
            });
            ctx.getLimits().checkAvailable(matching.size());
            ctx.getLimits().consume(matching.size());

            int replaced = 0;
            for (BlockPos pos : matching) {
                BlockState target = palette.pick(pos.getX(), pos.getY(), pos.getZ());
                if (ctx.setBlock(pos, target)) {
                    replaced++;
                }
            }
            return "Replaced " + replaced + " blocks" + BlockPaletteParser.describePalette(palette)
                    + ". Limit left: " + ctx.getLimits().remaining() + ".";
        });
    }
}
