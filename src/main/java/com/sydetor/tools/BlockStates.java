package com.sydetor.tools;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockStates {

    private BlockStates() {
    }

    /**
     * A block pattern: block type and the state values it names, exactly, no more. Properties that the
     * pattern does not mention stay free.
     */
    public record BlockMatcher(BlockState blockState, Map<Property<?>, Comparable<?>> properties) {

        public boolean matches(final BlockState state) {
            // Blocks are compared by identity, as registry entries.
            if (state.getBlock() != blockState.getBlock()) {
                return false;
            }
            // Only the named properties are checked; an empty map matches every state of the
            // block.
            for (final Map.Entry<Property<?>, Comparable<?>> entry : properties.entrySet()) {
                if (!state.hasProperty(entry.getKey())
                        || !state.getValue(entry.getKey()).equals(entry.getValue())) {
                    return false;
                }
            }
            return true;
        }
    }

    /** A parsed block state together with the block data given in {@code {...}}. */
    public record ParsedBlock(BlockState blockState, CompoundTag nbt) {
    }

    /** Parses id, state in {@code [key=value]} and block data in {@code {...}}. */
    public static ParsedBlock parseWithNbt(final String input) {
        if (input == null || input.isBlank()) {
            throw new BuildException("Block id is empty. Use e.g. minecraft:stone"
                    + " or minecraft:oak_stairs[facing=north].");
        }
        try {
            final BlockStateParser.BlockResult result =
                    BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK, input.strip(), true);
            return new ParsedBlock(result.blockState(), result.nbt());
        } catch (final CommandSyntaxException e) {
            throw new BuildException("Invalid block '" + input + "': " + e.getMessage());
        }
    }

    public static BlockMatcher parseMatcher(final String input) {
        if (input == null || input.isBlank()) {
            throw new BuildException("Block id is empty. Use e.g. minecraft:stone"
                    + " or minecraft:oak_stairs[facing=north].");
        }
        // Checked before parsing, so a brace anywhere in the input is refused with this message.
        if (input.contains("{")) {
            // Block data is refused here instead of being silently dropped.
            throw new BuildException("Invalid block '" + input + "': block data in braces ({...}) is only taken by"
                    + " place_blocks (and by the setblock command). Give this tool the id and the state only.");
        }
        try {
            final BlockStateParser.BlockResult result =
                    BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK, input.strip(), false);
            return new BlockMatcher(result.blockState(), result.properties());
        } catch (final CommandSyntaxException e) {
            throw new BuildException("Invalid block '" + input + "': " + e.getMessage());
        }
    }

    /** Parses id and state, e.g. {@code minecraft:oak_stairs[facing=north,half=bottom]}. */
    public static BlockState parseState(final String input) {
        return parseMatcher(input).blockState();
    }

    /** The block state as id and state string. */
    public static String serialize(final BlockState blockState) {
        return BlockStateParser.serialize(blockState);
    }
}
