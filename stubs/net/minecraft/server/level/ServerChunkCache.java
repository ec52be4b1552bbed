// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.server.level;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** The server level's loaded chunks beyond the players' view: chunk tickets, and chunks asked for this tick. */
public class ServerChunkCache {
    public final ChunkMap chunkMap;
    private final ServerLevel level;
    private final ChunkGenerator generator = new ChunkGenerator();
    /** Per packed chunk position, the number of tickets holding it. */
    private final Map<Long, Integer> tickets = new ConcurrentHashMap<>();
    private final Set<Long> requested = ConcurrentHashMap.newKeySet();

    ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    /** Holds the (2 radius + 1)² chunks around {@code pos}, loading them at once; any ticket type is accepted. */
    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        for (int x = pos.x() - radius; x <= pos.x() + radius; x++) {
            for (int z = pos.z() - radius; z <= pos.z() + radius; z++) {
                tickets.merge(ChunkPos.pack(x, z), 1, Integer::sum);
            }
        }
    }

    /** Releases a ticket added with the same position and radius. */
    public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        for (int x = pos.x() - radius; x <= pos.x() + radius; x++) {
            for (int z = pos.z() - radius; z <= pos.z() + radius; z++) {
                tickets.computeIfPresent(ChunkPos.pack(x, z), (key, count) -> count > 1 ? count - 1 : null);
            }
        }
    }

    boolean hasChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.pack(chunkX, chunkZ);
        return tickets.containsKey(key) || requested.contains(key)
                || !level.playersViewing(chunkX, chunkZ, false).isEmpty();
    }

    void request(int chunkX, int chunkZ) {
        requested.add(ChunkPos.pack(chunkX, chunkZ));
    }

    /** Drops the chunks that were only asked for. */
    void tick() {
        requested.clear();
    }
}
