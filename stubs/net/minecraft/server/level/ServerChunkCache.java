// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    public final ChunkMap chunkMap;

    protected ServerChunkCache(ChunkMap chunkMap) {
        this.chunkMap = chunkMap;
    }

    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        throw new UnsupportedOperationException("stand-in");
    }

    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        throw new UnsupportedOperationException("stand-in");
    }
}
