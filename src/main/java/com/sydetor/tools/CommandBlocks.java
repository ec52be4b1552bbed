package com.sydetor.tools;

import java.util.Locale;
import java.util.Set;

/** Tells whether a block is command-capable: by its id, or by command or click text in its block data. */
public final class CommandBlocks {

    private static final Set<String> COMMAND_BLOCK_IDS = Set.of(
            "command_block", "chain_command_block", "repeating_command_block",
            "structure_block", "jigsaw");

    private CommandBlocks() {
    }

    /**
     * Whether the block counts as command-capable, by id (command blocks, structure block, jigsaw)
     * or by command or click text in its block data.
     */
    public static boolean isCommandCapable(final String blockId, final String nbt) {
        if (blockId != null) {
            final String id = blockId.toLowerCase(Locale.ROOT);
            // Only the minecraft namespace is stripped; an id from another namespace with the same
            // path does not match.
            final String name = id.startsWith("minecraft:") ? id.substring("minecraft:".length()) : id;
            if (COMMAND_BLOCK_IDS.contains(name)) {
                return true;
            }
        }
        if (nbt == null || nbt.isEmpty()) {
            return false;
        }
        final String lower = nbt.toLowerCase(Locale.ROOT);
        // Matching is by text, on the lowercased data, and covers both unquoted keys and quoted
        // JSON keys.
        return lower.contains("command:") || lower.contains("command\":")
                || lower.contains("click_event") || lower.contains("clickevent");
    }
}
