// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final ServerLevel level;

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** The players whose view covers the chunk (only those at its edge when {@code onlyOnWatchDistanceEdge}). */
    public List<ServerPlayer> getPlayers(ChunkPos chunkPos, boolean onlyOnWatchDistanceEdge) {
        return level.playersViewing(chunkPos.x(), chunkPos.z(), onlyOnWatchDistanceEdge);
    }
}
