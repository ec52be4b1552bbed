// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

/** The single-player server. */
public class IntegratedServer extends MinecraftServer {
    public IntegratedServer() {
    }

    @Override
    public boolean isSingleplayer() {
        return true;
    }
}
