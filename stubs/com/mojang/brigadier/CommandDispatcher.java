// Stand-in for brigadier's class of this name: declares only what the mod calls (see README, stubs/).
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Runs command text for a source; the stand-in's commands are written by the host (net.minecraft.commands). */
public abstract class CommandDispatcher<S> {
    /** Runs the command and returns its result; a parse or command failure throws. */
    public abstract int execute(String input, S source) throws CommandSyntaxException;
}
