/*
 * Places a caller-supplied list of blocks, each with its own position, block state and optional
 * block data. run first parses every entry: the count cap, the entry shape, the coordinates, the
 * block spec and, while a zone is selected, a refusal of command-capable blocks. Only after all
 * entries parse does it open a "place_blocks" session. Inside the session it checks the budget,
 * runs every position through checkPlaceable, consumes the budget, writes the blocks, and reports
 * how many writes changed something. A parse error on any entry ends the call before the session
 * starts, so no block of that call is written.
 */
package com.sydetor.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Places individual blocks, each with its own state. The escape hatch for
 * anything custom: stairs, doors, windows, torches, signs.
 */
final class PlaceBlocksTool extends AbstractTool {

    /**
     * Matches "maxItems" in the schema below. The check in run enforces it whatever the caller
     * sends.
     */
    static final int MAX_BLOCKS = 5000;

    /**
     * The description shows the brace syntax for block data that BlockStates.parseWithNbt accepts.
     */
    PlaceBlocksTool(WorldQuery worldQuery) {
        super(worldQuery, "place_blocks",
            "Places individual blocks, each with its own position and block state "
                + "(stairs, doors, windows, torches, signs...). Up to " + MAX_BLOCKS
                + " per call. Prefer fill or shape for large volumes. Any block of the "
                + "game may be placed (command blocks, spawners, barriers, structure "
                + "blocks, bedrock...), and a block may carry its data in braces after "
                + "the state: minecraft:command_block[facing=up]{Command:\"say hi\",auto:1b}, "
                + "minecraft:chest[facing=north]{Items:[{Slot:0b,id:\"minecraft:diamond\","
                + "count:3}]}, minecraft:oak_sign[rotation=0]"
                + "{front_text:{messages:[\"Hello\",\"\",\"\",\"\"]}}, "
                + "minecraft:spawner{SpawnData:{entity:{id:\"minecraft:zombie\"}}}.",
            """
                {"type":"object","properties":{\
                "blocks":{"type":"array","maxItems":5000,"items":{"type":"object",\
                "properties":{"x":{"type":"integer"},"y":{"type":"integer"},"z":{"type":"integer"},\
                "block":{"type":"string","description":"Any block id with optional state and \
                optional block data in braces, e.g. minecraft:stone, minecraft:oak_stairs\
                [facing=north,half=bottom] or minecraft:command_block[facing=up]{Command:\\\"say hi\\\"}"}},\
                "required":["x","y","z","block"]}}},\
                "required":["blocks"]}""");
    }

    /**
     * data is null when the block spec carried no braces.
     */
    record PlacedBlock(BlockPos pos, BlockState state, CompoundTag data) {
    }

    @Override
    protected String run(JsonObject args) {
        JsonElement blocksElement = args.get("blocks");
        // A null or non-array value is refused. An empty array passes, and the session then places
        // nothing.
        if (blocksElement == null || !blocksElement.isJsonArray()) {
            throw new BuildException("Missing required argument 'blocks' (an array of {x,y,z,block}).");
        }
        JsonArray entries = blocksElement.getAsJsonArray();
        // The count is checked before parsing, so an oversized request is refused without parsing
        // any entry.
        if (entries.size() > MAX_BLOCKS) {
            throw new BuildException("Too many blocks in one call: " + entries.size()
                + " (max " + MAX_BLOCKS + "). Split the call.");
        }

        List<PlacedBlock> parsed = new ArrayList<>(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            if (!entries.get(i).isJsonObject()) {
                throw new BuildException("blocks[" + i + "] must be an object {x,y,z,block}.");
            }
            JsonObject entry = entries.get(i).getAsJsonObject();
            // Each coordinate's error label names its entry, for example "blocks[4].y".
            BlockPos pos = new BlockPos(
                ToolArgs.getInt(entry, "x", "blocks[" + i + "].x"),
                ToolArgs.getInt(entry, "y", "blocks[" + i + "].y"),
                ToolArgs.getInt(entry, "z", "blocks[" + i + "].z"));
            BlockStates.ParsedBlock spec = BlockStates.parseWithNbt(ToolArgs.getString(entry, "block"));
            // The check looks only at the registry path and the data as text, and CommandBlocks
            // decides. Without a selected zone these blocks are accepted.
            if (context.getSelectedZone().isPresent()) {
                String path = BuiltInRegistries.BLOCK.getKey(spec.blockState().getBlock()).getPath();
                // Missing data is checked as an empty string, so the check runs on the block path
                // alone.
                String data = spec.nbt() == null ? "" : spec.nbt().toString();
                if (CommandBlocks.isCommandCapable(path, data)) {
                    throw new BuildException("blocks[" + i + "]: a command block, a structure block, a jigsaw, or a block "
                        + "whose data runs a command (a sign with a click event) is refused while the player has a "
                        + "zone selected: it could act outside the zone. Build it without a zone, or use the other "
                        + "tools.");
                }
            }
            parsed.add(new PlacedBlock(pos, spec.blockState(), spec.nbt()));
        }

        return context.execute("place_blocks", session -> {
            // The budget is checked for the full count before any position is checked. Duplicate
            // positions are counted each time they appear.
            session.getBudget().checkAvailable(parsed.size());
            // Every position goes through checkPlaceable before the first block is written.
            for (PlacedBlock block : parsed) {
                session.checkPlaceable(block.pos());
            }
            // Consumed at the full count, not at the number of blocks that actually change.
            session.getBudget().consume(parsed.size());

            // Counts the writes for which setBlockWithTag returns true. With 10 entries where 7
            // return true, the message reads "Placed 10 blocks (7 actually changed)".
            int changed = 0;
            for (PlacedBlock block : parsed) {
                // setBlockWithTag returning false means the block is not counted as changed. The
                // message reports that count next to the total.
                if (session.setBlockWithTag(block.pos(), block.state(), block.data())) {
                    changed++;
                }
            }
            return "Placed " + parsed.size() + " blocks (" + changed
                + " actually changed). Limit left: " + session.getBudget().remaining() + ".";
        });
    }
}
