// Stand-in for the failures Minecraft's commands throw: the answer as a component, and where parsing stopped.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;

/** A command's failure answer. Its message is the answer's English text. */
final class CommandFailure extends CommandSyntaxException {
    final transient Component answer;
    /** The end of the command text that parsed before the error, or -1 when the command failed while running. */
    final int cursor;

    CommandFailure(Component answer, int cursor) {
        super(answer.getString());
        this.answer = answer;
        this.cursor = cursor;
    }

    static CommandFailure running(String key, Object... args) {
        return new CommandFailure(Component.translatable(key, args), -1);
    }
}
