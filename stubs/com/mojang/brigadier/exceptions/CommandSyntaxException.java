// Stand-in for brigadier's class of this name: declares only what the mod calls (see README, stubs/).
package com.mojang.brigadier.exceptions;

/** Checked, and not a {@code RuntimeException}: callers catch it beside {@code RuntimeException}. */
public class CommandSyntaxException extends Exception {
    /**
     * Brigadier's constructors take an exception type and a Message, not a String.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
