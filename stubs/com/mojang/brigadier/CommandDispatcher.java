// Stand-in for brigadier's class of this name: declares only what the mod calls (see README, stubs/).
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    public int execute(String input, S source) throws CommandSyntaxException {
        throw new UnsupportedOperationException("stand-in");
    }
}
