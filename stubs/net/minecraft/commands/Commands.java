// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;

public class Commands {
    protected Commands() {
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        throw new UnsupportedOperationException("stand-in");
    }
}
