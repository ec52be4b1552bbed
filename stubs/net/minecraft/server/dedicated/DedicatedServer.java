// Stand-in for Minecraft's class of this name: the plain server of the --server mode (see README, stubs/).
package net.minecraft.server.dedicated;

import net.minecraft.server.MinecraftServer;

/** A server that is not single player; in the stand-in it runs in the same process as the client. */
public class DedicatedServer extends MinecraftServer {
    public DedicatedServer() {
    }
}
