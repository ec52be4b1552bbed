/*
 * Turns a tool's JSON arguments into a BlockPalette of block states. parsePalette accepts exactly
 * one of two forms: a single block under the caller's key, or a palette object. For a palette it
 * parses each entry into a weighted block, then passes the entries, the mode, the scale or blend
 * and the seed to BlockPalette's random or gradient factory. Bad input ends in a BuildException
 * naming the JSON path of the bad value. PALETTE_SCHEMA is the schema fragment tools embed for the
 * palette argument, and describePalette gives the matching suffix for a result message.
 */
package com.sydetor.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

/** Parses block-or-palette arguments from tool input. */
final class BlockPaletteParser {

    /** The JSON schema of a {@code palette} argument, as the tools that take one offer it. */
    static final String PALETTE_SCHEMA =
            "\"palette\":{\"type\":\"object\",\"description\":\"Mixed blocks instead of one block, for natural-looking surfaces. mode 'random' (default) scatters the blocks by weight, like a wall of stone bricks with some cracked and mossy ones; 'gradient' goes from the first block at the bottom of the build to the last at the top, each taking a share of the height proportional to its weight (blend 0-1 mixes neighbours). scale 1-16 makes patches of that size (random only). seed changes the pattern. The pattern is fixed by position, so the same call always gives the same result.\","
                    + "\"properties\":{\"blocks\":{\"type\":\"array\",\"minItems\":1,\"maxItems\":32,\"items\":{\"type\":\"object\",\"properties\":{\"block\":{\"type\":\"string\"},\"weight\":{\"type\":\"number\",\"description\":\"Relative share, default 1\"}},\"required\":[\"block\"]}},"
                    + "\"mode\":{\"type\":\"string\",\"enum\":[\"random\",\"gradient\"]},\"scale\":{\"type\":\"integer\"},\"blend\":{\"type\":\"number\"},\"seed\":{\"type\":\"integer\"}},\"required\":[\"blocks\"]}";

    /**
     * Only static members; the private constructor keeps the class from being instantiated.
     */
    private BlockPaletteParser() {
    }

    /**
     * Reads a block-or-palette argument: either {@code key} (a single block) or a
     * {@code palette} object of weighted blocks.
     */
    static BlockPalette<BlockState> parsePalette(JsonObject args, String key, int minY, int maxY) {
        // A JSON null counts as absent for both arguments, so {"block": null, "palette": {...}} is
        // read as a palette only.
        JsonElement single = args.get(key);
        JsonElement composition = args.get("palette");
        boolean hasSingle = single != null && !single.isJsonNull();
        boolean hasComposition = composition != null && !composition.isJsonNull();
        if (hasSingle && hasComposition) {
            throw new BuildException("Give either '" + key + "' or 'palette', not both.");
        }
        if (!hasSingle && !hasComposition) {
            throw new BuildException("Missing required argument '" + key + "' (or 'palette' for mixed blocks).");
        }
        if (hasSingle) {
            // minY and maxY are not used for a single block.
            return BlockPalette.single(BlockStates.parseState(ToolArgs.getString(args, key)));
        }
        // The error message shows the expected shape, so the caller can correct the call in one
        // step.
        if (!composition.isJsonObject()) {
            throw new BuildException("Argument 'palette' must be an object like "
                + "{\"blocks\":[{\"block\":\"minecraft:stone\",\"weight\":3}]}.");
        }
        JsonObject paletteArgs = composition.getAsJsonObject();
        JsonElement blocks = paletteArgs.get("blocks");
        // A missing, non-array or empty blocks value fails before any entry is parsed, so the
        // factories below never get an empty entry list from this method.
        if (blocks == null || !blocks.isJsonArray() || blocks.getAsJsonArray().isEmpty()) {
            throw new BuildException("palette.blocks must be a non-empty array of {block, weight}.");
        }
        JsonArray blockArray = blocks.getAsJsonArray();
        List<BlockPalette.WeightedBlock<BlockState>> entries = new ArrayList<>(blockArray.size());
        for (int i = 0; i < blockArray.size(); i++) {
            JsonElement entry = blockArray.get(i);
            // Used as the prefix of error messages, for example "palette.blocks[2].weight".
            String location = "palette.blocks[" + i + "]";
            // A bare string such as "minecraft:stone" is accepted as shorthand for an entry of
            // weight 1.0, although the schema only lists objects.
            if (entry.isJsonPrimitive()) {
                entries.add(new BlockPalette.WeightedBlock<>(BlockStates.parseState(entry.getAsString()), 1.0));
            } else if (entry.isJsonObject()) {
                JsonObject blockObject = entry.getAsJsonObject();
                // The weight defaults to 1.0 when it is missing or null. Zero or negative weights
                // are not checked here and are passed on to BlockPalette as given.
                double weight = 1.0;
                if (blockObject.has("weight") && !blockObject.get("weight").isJsonNull()) {
                    weight = readNumber(blockObject.get("weight"), location + ".weight");
                }
                entries.add(new BlockPalette.WeightedBlock<>(
                    BlockStates.parseState(ToolArgs.getString(blockObject, "block")), weight));
            } else {
                throw new BuildException(location + " must be an object {block, weight}.");
            }
        }
        String mode = ToolArgs.getStringOrDefault(paletteArgs, "mode", "random");
        // The seed is read as a double and then narrowed to long, so 3.9 becomes 3, and values
        // outside the long range clamp to Long.MIN_VALUE or Long.MAX_VALUE. A missing or null seed
        // becomes 0.
        long seed = paletteArgs.has("seed") && !paletteArgs.get("seed").isJsonNull()
            ? (long) readNumber(paletteArgs.get("seed"), "palette.seed") : 0L;
        try {
            // The mode is matched case-sensitively, so "Random" falls to the default branch and is
            // rejected.
            return switch (mode) {
                // Scale defaults to 1; the 1-16 range given in the schema is not checked here.
                case "random" -> BlockPalette.random(entries,
                    ToolArgs.getIntOrDefault(paletteArgs, "scale", 1), seed);
                // Only the gradient mode uses the build's minY and maxY. Blend defaults to 0.0.
                case "gradient" -> BlockPalette.gradient(entries, minY, maxY,
                    paletteArgs.has("blend") && !paletteArgs.get("blend").isJsonNull()
                        ? readNumber(paletteArgs.get("blend"), "palette.blend") : 0.0, seed);
                default -> throw new BuildException("Unknown palette mode '" + mode + "'. Use random or gradient.");
            };
        } catch (IllegalArgumentException e) {
            throw new BuildException(e.getMessage());
        }
    }

    /**
     * Only JSON numbers pass. A numeric string such as "3" is rejected here even though Gson's
     * getAsDouble could parse it.
     */
    private static double readNumber(JsonElement element, String name) {
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new BuildException("'" + name + "' must be a number.");
        }
        return element.getAsDouble();
    }

    /** The composition part of a tool's result message: empty for a single block. */
    static String describePalette(BlockPalette<?> palette) {
        // For a three-block palette this returns " using a palette of 3 blocks". The leading space
        // lets callers append it directly to a sentence.
        return palette.isSingle() ? "" : " using a palette of " + palette.getBlocks().size() + " blocks";
    }
}
