/*
 * Flattens a footprint in two passes inside one context.execute call. It first scans every column
 * to plan a list of position and state changes, then reserves that many blocks from the budget and
 * applies them. For each column the plan sets the surface block at y, turns non-air blocks above
 * it into air up to a top bound, and lays the fill block downward until it meets solid ground or a
 * bottom bound. Only the x and z of min and max are used; the height comes from its own argument.
 */
package com.sydetor.tools;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Levels the ground under a footprint: one surface layer, cleared above and filled below down to solid ground.
 */
final class FlattenTool extends AbstractTool {
    static final long MAX_COLUMNS = 10_000;

    FlattenTool(WorldQuery context) {
        super(
                context,
                "flatten",
                "Levels the ground under a footprint so a build sits on it instead of in a hill or over a hole."
                        + " For every column between min and max (only their x and z matter) it puts the 'surface'"
                        + " block at height y, clears what is above it (hills, trees) up to clear_above blocks, and"
                        + " fills any hole below it with the 'fill' block until it reaches solid ground (at most"
                        + " fill_below blocks deep, so pillars follow the terrain). Use survey_terrain first to"
                        + " choose y. Changed blocks count against the block limit.",
                """
                        {"type":"object","properties":{\
                        "min":{"type":"object","properties":{"x":{"type":"integer"},"y":{"type":"integer"},"z":{"type":"integer"}},"required":["x","y","z"]},\
                        "max":{"type":"object","properties":{"x":{"type":"integer"},"y":{"type":"integer"},"z":{"type":"integer"}},"required":["x","y","z"]},\
                        "y":{"type":"integer","description":"The new ground level: the height of the top surface block."},\
                        "surface":{"type":"string","description":"Block id with optional state, e.g. minecraft:stone or minecraft:oak_stairs[facing=north,half=bottom]"},\
                        "fill":{"type":"string","description":"Block id with optional state, e.g. minecraft:stone or minecraft:oak_stairs[facing=north,half=bottom]"},\
                        "clear_above":{"type":"integer","default":32},\
                        "fill_below":{"type":"integer","default":16}},\
                        "required":["min","max","y"]}""");
    }

    @Override
    protected String run(JsonObject args) {
        Cuboid footprint = Cuboid.of(ToolArgs.getCoord(args, "min"), ToolArgs.getCoord(args, "max"));
        int y = ToolArgs.getInt(args, "y", "y");
        var surface = BlockStates.parseState(ToolArgs.getStringOrDefault(args, "surface", "minecraft:grass_block"));
        var fill = BlockStates.parseState(ToolArgs.getStringOrDefault(args, "fill", "minecraft:dirt"));
        int clearAbove = ToolArgs.getIntOrDefault(args, "clear_above", 32);
        int fillBelow = ToolArgs.getIntOrDefault(args, "fill_below", 16);
        // Negative depths are refused before the world is touched.
        if (clearAbove < 0 || fillBelow < 0) {
            throw new BuildException("clear_above and fill_below must be 0 or more.");
        }

        // The column count is the footprint's width times its depth; for example, 101 by 100 gives
        // 10100, which is over the 10000 limit.
        long columns = footprint.width() * footprint.depth();
        if (columns > MAX_COLUMNS) {
            throw new BuildException("The footprint has " + columns + " columns; flatten at most " + MAX_COLUMNS
                    + " at a time.");
        }
        // The zone checked is a one-block slab at height y over the footprint, so only the surface
        // layer must lie in the allowed zone; the clamped bounds below keep the other writes
        // inside it.
        Cuboid zone = new Cuboid(
                new GridOffset(footprint.getMin().x(), y, footprint.getMin().z()),
                new GridOffset(footprint.getMax().x(), y, footprint.getMax().z()));
        return context.execute("flatten", target -> {
            target.checkAreaInZone(zone);
            // Both bounds are clamped to the world's height range and then to the zone; for
            // example, y=64 with clear_above 32 and fill_below 16 gives top 96 and bottom 48
            // unless the world or the zone ends sooner.
            int top = Math.min(target.getReader().getMaxY(), y + clearAbove);
            int bottom = Math.max(target.getReader().getMinY(), y - fillBelow);
            if (target.getZone().isPresent()) {
                top = Math.min(top, target.getZone().get().getMax().y());
                bottom = Math.max(bottom, target.getZone().get().getMin().y());
            }
            List<BlockPos> changedPositions = new ArrayList<>();
            List<BlockState> changedStates = new ArrayList<>();
            for (int x = footprint.getMin().x(); x <= footprint.getMax().x(); x++) {
                for (int z = footprint.getMin().z(); z <= footprint.getMax().z(); z++) {
                    var surfacePos = new BlockPos(x, y, z);
                    // States are compared by reference, so a column whose surface already holds
                    // this exact state adds no change.
                    if (target.getBlockState(surfacePos) != surface) {
                        changedPositions.add(surfacePos);
                        changedStates.add(surface);
                    }
                    // When top is below y+1 this loop does not run, and nothing is cleared.
                    for (int aboveY = y + 1; aboveY <= top; aboveY++) {
                        var pos = new BlockPos(x, aboveY, z);
                        if (!target.getBlockState(pos).isAir()) {
                            changedPositions.add(pos);
                            changedStates.add(Blocks.AIR.defaultBlockState());
                        }
                    }
                    for (int belowY = y - 1; belowY >= bottom; belowY--) {
                        var pos = new BlockPos(x, belowY, z);
                        var existing = target.getBlockState(pos);
                        // Air, blocks holding fluid and replaceable blocks are filled over. The
                        // first other block ends this column's fill, so the fill follows the
                        // terrain instead of always reaching bottom.
                        if (!existing.isAir()
                                && existing.getFluidState().isEmpty()
                                && !existing.canBeReplaced()) {
                            break; // Solid ground ends the fill.
                        }
                        if (existing != fill) {
                            changedPositions.add(pos);
                            changedStates.add(fill);
                        }
                    }
                    // Checking the running total after each column stops an oversized job during
                    // planning, before any block is set.
                    target.getBudget().checkAvailable(changedPositions.size());
                }
            }
            target.getBudget().checkAvailable(changedPositions.size());
            // The whole planned count is consumed at once before writing. changed counts only the
            // setBlock calls that return true, so it can be lower than the amount consumed.
            target.getBudget().consume(changedPositions.size());

            int changed = 0;
            for (int i = 0; i < changedPositions.size(); i++) {
                if (target.setBlock(changedPositions.get(i), changedStates.get(i))) {
                    changed++;
                }
            }
            return "Flattened " + columns + " columns to y=" + y + ": " + changed
                    + " blocks changed. Limit left: " + target.getBudget().remaining() + ".";
        });
    }
}
