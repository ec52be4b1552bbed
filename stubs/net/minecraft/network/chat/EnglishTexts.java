// Stand-in for Minecraft's English language file (en_us): the texts of the command answers the mod reads.
package net.minecraft.network.chat;

import java.util.Map;

import net.minecraft.network.chat.contents.TranslatableContents;

/** The English texts of the block parser's errors and the command answers; other keys render as the key. */
final class EnglishTexts {
    private static final Map<String, String> TEXTS = Map.ofEntries(
            Map.entry("argument.block.id.invalid", "Unknown block type '%s'"),
            Map.entry("argument.block.property.unknown", "Block %s does not have property '%s'"),
            Map.entry("argument.block.property.invalid", "Block %s does not accept '%s' for %s property"),
            Map.entry("argument.block.property.duplicate", "Property '%s' can only be set once for block %s"),
            Map.entry("argument.block.property.novalue", "Expected value for property '%s' on block %s"),
            Map.entry("argument.block.property.unclosed", "Expected closing ] for block state properties"),
            Map.entry("argument.block.tag.disallowed", "Tags aren't allowed here, only actual blocks"),
            Map.entry("commands.setblock.success", "Changed the block at %s, %s, %s"),
            Map.entry("commands.setblock.failed", "Could not set the block"),
            Map.entry("commands.fill.success", "Successfully filled %s block(s)"),
            Map.entry("commands.fill.failed", "No blocks were filled"),
            Map.entry("commands.fill.toobig", "Too many blocks in the specified area (maximum %s, specified %s)"),
            Map.entry("argument.pos.unloaded", "That position is not loaded"),
            Map.entry("argument.pos.outofworld", "That position is out of this world!"),
            Map.entry("argument.pos.outofbounds", "That position is outside the allowed boundaries."),
            Map.entry("argument.pos3d.incomplete", "Incomplete (expected 3 coordinates)"),
            Map.entry("parsing.int.expected", "Expected integer"),
            Map.entry("argument.entity.notfound.player", "No player was found"),
            Map.entry("command.unknown.command", "Unknown or incomplete command, see below for error"),
            Map.entry("command.unknown.argument", "Incorrect argument for command"),
            Map.entry("command.failed", "An unexpected error occurred trying to execute that command"),
            Map.entry("command.context.here", "<--[HERE]"));

    private EnglishTexts() {
    }

    /** The key's text with each {@code %s} filled from the next argument. */
    static String render(TranslatableContents contents) {
        String format = TEXTS.getOrDefault(contents.getKey(), contents.getKey());
        // Only plain %s is filled, in order; unlike the game's translations, positional %1$s and
        // the %% escape are not understood here.
        String[] parts = format.split("%s", -1);
        Object[] args = contents.getArgs();
        StringBuilder text = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            Object arg = i - 1 < args.length ? args[i - 1] : "";
            text.append(arg instanceof Component component ? component.getString() : arg).append(parts[i]);
        }
        return text.toString();
    }
}
