package com.sydetor.tools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Optional;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.block.state.properties.StairsShape;

/** Arguments and block states shared by the roof, stairs and arch tools. */
final class BlockArguments {

    private BlockArguments() {
    }

    /** The schema of a required {@code {x, y, z}} object with this description. */
    static String positionSchema(String description) {
        // JsonPrimitive quotes and escapes the description, so quotes inside it keep the schema
        // valid JSON.
        return "{\"type\":\"object\",\"description\":" + new JsonPrimitive(description)
                + ",\"properties\":{\"x\":{\"type\":\"integer\"},\"y\":{\"type\":\"integer\"},"
                + "\"z\":{\"type\":\"integer\"}},\"required\":[\"x\",\"y\",\"z\"]}";
    }

    /** The key is present and not a JSON null. */
    static boolean hasArg(JsonObject args, String key) {
        // A key given as JSON null counts as absent everywhere this is used.
        return args.has(key) && !args.get(key).isJsonNull();
    }

    /** A required integer between min and max. */
    static int getRequiredIntInRange(JsonObject args, String name, int min, int max) {
        return checkRange(name, ToolArgs.getInt(args, name, name), min, max);
    }

    /** An optional integer between min and max, def when absent. */
    static int getIntInRange(JsonObject args, String name, int def, int min, int max) {
        return checkRange(name, ToolArgs.getIntOrDefault(args, name, def), min, max);
    }

    private static int checkRange(String name, int value, int min, int max) {
        // Both bounds are inclusive: with min 1 and max 5, the values 1 and 5 pass and 6 fails.
        if (value < min || value > max) {
            throw new BuildException(name + " must be between " + min + " and " + max + ", got " + value + ".");
        }
        return value;
    }

    /** An optional number, def when absent. */
    static double getNumber(JsonObject args, String key, double def) {
        JsonElement element = args.get(key);
        if (element == null || element.isJsonNull()) {
            return def;
        }
        // A numeric string such as "3" is rejected; only JSON numbers pass.
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new BuildException("Argument '" + key + "' must be a number.");
        }
        return element.getAsDouble();
    }

    /** An optional block state; null when absent. */
    static BlockState getBlockState(JsonObject args, String key) {
        return hasArg(args, key) ? BlockStates.parseState(ToolArgs.getString(args, key)) : null;
    }

    /** An optional slab block state; null when absent. */
    static BlockState getSlabState(JsonObject args, String key) {
        BlockState state = getBlockState(args, key);
        // Only the block is checked, so any state of a slab block passes; the message repeats the
        // raw argument.
        if (state != null && !(state.getBlock() instanceof SlabBlock)) {
            throw new BuildException(key + " must be a slab block (an id ending in _slab, such as "
                    + "minecraft:oak_slab), got " + ToolArgs.getString(args, key) + ".");
        }
        return state;
    }

    /** A horizontal direction; def when absent, and required when def is null. */
    static CompassDirection getDirection(JsonObject args, String name, CompassDirection def) {
        // An explicit null counts as absent too, so it gets def, or an error when def is null.
        if (!hasArg(args, name)) {
            if (def == null) {
                throw new BuildException("Missing required argument '" + name + "'.");
            }
            return def;
        }
        return CompassDirection.parse(ToolArgs.getString(args, name));
    }

    /** The block is a stairs block. */
    static boolean isStair(BlockState state) {
        return state.getBlock() instanceof StairBlock;
    }

    /** Solid ground: not air, no fluid, not replaceable. */
    static boolean isSolid(BlockState state) {
        return !state.isAir() && state.getFluidState().isEmpty() && !state.canBeReplaced();
    }

    /** A bottom, dry stair climbing toward facing, with the given shape. */
    static BlockState stairState(BlockState stairs, CompassDirection facing, StairShape shape) {
        // The names of facing and shape must match Direction and StairsShape constants, or valueOf
        // throws IllegalArgumentException.
        return stairs.setValue(StairBlock.FACING, Direction.valueOf(facing.name()))
                .setValue(StairBlock.HALF, Half.BOTTOM)
                .setValue(StairBlock.SHAPE, StairsShape.valueOf(shape.name()))
                .setValue(StairBlock.WATERLOGGED, false);
    }

    /** The full block of the stairs' material, e.g. oak_planks for oak_stairs. */
    static Optional<BlockState> findFullBlockState(BlockState stairs) {
        // Empty when no matching id is a registered block.
        return StairVariants.findMaterial(blockId(stairs), BlockArguments::isBlock).map(BlockArguments::defaultState);
    }

    /** The slab of the stairs' material, e.g. oak_slab for oak_stairs. */
    static Optional<BlockState> findSlabState(BlockState stairs) {
        return StairVariants.findSlab(blockId(stairs), BlockArguments::isBlock).map(BlockArguments::defaultState);
    }

    /** The slab as a dry bottom slab. */
    static BlockState bottomSlabState(BlockState slab) {
        // Any slab type or waterlogging given in the argument is overridden.
        return slab.setValue(SlabBlock.TYPE, SlabType.BOTTOM).setValue(SlabBlock.WATERLOGGED, false);
    }

    /** The registry id, e.g. minecraft:oak_planks. */
    static String blockId(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
    }

    /** The box for a result, e.g. "covering x 0..10, y 69..73, z -1..7". */
    static String describeBox(Cuboid box) {
        return "covering x " + box.getMin().x() + ".." + box.getMax().x()
                + ", y " + box.getMin().y() + ".." + box.getMax().y()
                + ", z " + box.getMin().z() + ".." + box.getMax().z();
    }

    private static boolean isBlock(String id) {
        Identifier key = Identifier.tryParse(id);
        // tryParse gives null for a malformed id, which counts as no block.
        return key != null && BuiltInRegistries.BLOCK.containsKey(key);
    }

    private static BlockState defaultState(String id) {
        // The id must name a registered block: a malformed id makes tryParse return null here.
        return BuiltInRegistries.BLOCK.getValue(Identifier.tryParse(id)).defaultBlockState();
    }
}
