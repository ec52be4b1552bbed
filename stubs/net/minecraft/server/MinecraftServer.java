// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.server;

import java.util.concurrent.Executor;

import net.minecraft.commands.Commands;
import net.minecraft.server.players.PlayerList;

public abstract class MinecraftServer implements Executor {
    protected MinecraftServer() {
    }

    @Override
    public void execute(Runnable task) {
        throw new UnsupportedOperationException("stand-in");
    }

    public Commands getCommands() {
        throw new UnsupportedOperationException("stand-in");
    }

    public PlayerList getPlayerList() {
        throw new UnsupportedOperationException("stand-in");
    }

    public int getTickCount() {
        throw new UnsupportedOperationException("stand-in");
    }

    public boolean isRunning() {
        throw new UnsupportedOperationException("stand-in");
    }

    public boolean isSingleplayer() {
        throw new UnsupportedOperationException("stand-in");
    }
}
