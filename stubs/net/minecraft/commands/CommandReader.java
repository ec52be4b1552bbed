// Stand-in for the argument reading of Minecraft's commands (brigadier's StringReader and the argument types).
package net.minecraft.commands;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.phys.Vec3;

/** Reads a command's arguments left to right; a parse error is a failure at the end of what was read. */
final class CommandReader {
    /** The block parser's error keys: its exceptions carry only the English text, from which the key is found. */
    private static final List<String> BLOCK_ERRORS = List.of("argument.block.id.invalid",
            "argument.block.property.unknown", "argument.block.property.invalid", "argument.block.property.duplicate",
            "argument.block.property.novalue", "argument.block.property.unclosed", "argument.block.tag.disallowed");
    private static final String MARK = "\u0000";

    private final String text;
    private int cursor;

    CommandReader(String text) {
        this.text = text;
    }

    CommandFailure failure(String key, Object... args) {
        return new CommandFailure(Component.translatable(key, args), cursor);
    }

    /** Whether only spaces are left. */
    boolean atEnd() {
        while (cursor < text.length() && text.charAt(cursor) == ' ') {
            cursor++;
        }
        return cursor == text.length();
    }

    /** Fails when text is left over after the last argument. */
    void expectEnd() throws CommandFailure {
        if (!atEnd()) {
            word();
            throw failure("command.unknown.argument");
        }
    }

    /** The next argument, up to a space. A command missing it is incomplete. */
    String word() throws CommandFailure {
        require();
        int start = cursor;
        while (cursor < text.length() && text.charAt(cursor) != ' ') {
            cursor++;
        }
        return text.substring(start, cursor);
    }

    /** An optional last word among {@code choices}, or {@code absent}. */
    String choice(String absent, String... choices) throws CommandFailure {
        if (atEnd()) {
            return absent;
        }
        String word = word();
        if (!List.of(choices).contains(word)) {
            throw failure("command.unknown.argument");
        }
        return word;
    }

    /** Three coordinates: integers, or {@code ~}/{@code ~n} relative to {@code origin}, floored to a block. */
    BlockPos position(Vec3 origin) throws CommandFailure {
        require();
        return new BlockPos(coordinate(origin.x), coordinate(origin.y), coordinate(origin.z));
    }

    private int coordinate(double origin) throws CommandFailure {
        if (atEnd()) {
            throw failure("argument.pos3d.incomplete");
        }
        String word = word();
        try {
            if (word.startsWith("~")) {
                return (int) Math.floor(origin + (word.length() == 1 ? 0 : Double.parseDouble(word.substring(1))));
            }
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw failure("parsing.int.expected");
        }
    }

    /** A block argument {@code id[state]{data}}: it ends at a space outside brackets, braces and quotes. */
    BlockStateParser.BlockResult block(boolean allowNbt) throws CommandFailure {
        require();
        int start = cursor;
        cursor = BlockStateParser.scanNested(text, start, true);
        try {
            return BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK, text.substring(start, cursor), allowNbt);
        } catch (CommandSyntaxException e) {
            throw new CommandFailure(blockError(e.getMessage()), cursor);
        }
    }

    /** The parser's message as its translated answer; a text of no known key stays literal. */
    private static Component blockError(String message) {
        for (String key : BLOCK_ERRORS) {
            String[] parts = Component.translatable(key, MARK, MARK, MARK).getString().split(MARK, -1);
            StringBuilder regex = new StringBuilder(Pattern.quote(parts[0]));
            for (int i = 1; i < parts.length; i++) {
                regex.append("(.*)").append(Pattern.quote(parts[i]));
            }
            Matcher matcher = Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(message);
            if (matcher.matches()) {
                Object[] args = new Object[matcher.groupCount()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = matcher.group(i + 1);
                }
                return Component.translatable(key, args);
            }
        }
        return Component.literal(message);
    }

    /** The rest of the command as a JSON text: a string, {"text": …, "extra": […]}, or an array. */
    Component jsonText() throws CommandFailure {
        require();
        String json = text.substring(cursor);
        cursor = text.length();
        try {
            return fromJson(JsonParser.parseString(json));
        } catch (RuntimeException e) {
            // gson reports bad JSON, and an element of the wrong shape, as runtime exceptions.
            throw failure("command.unknown.argument");
        }
    }

    private static MutableComponent fromJson(JsonElement json) {
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            MutableComponent text = fromJson(array.get(0));
            for (int i = 1; i < array.size(); i++) {
                text.append(fromJson(array.get(i)));
            }
            return text;
        }
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            MutableComponent text = Component.literal(object.getAsJsonPrimitive("text").getAsString());
            if (object.has("extra")) {
                for (JsonElement extra : object.getAsJsonArray("extra")) {
                    text.append(fromJson(extra));
                }
            }
            return text;
        }
        return Component.literal(json.getAsJsonPrimitive().getAsString());
    }

    private void require() throws CommandFailure {
        if (atEnd()) {
            throw failure("command.unknown.command");
        }
    }
}
