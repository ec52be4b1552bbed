package com.sydetor.tools;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongList;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/**
 * Loads the chunks a build needs with tickets and releases them again with {@link #releaseTickets()}.
 */
final class ChunkTicketLoader {

    /** Most chunks held by tickets at once. */
    private static final int LOAD_LIMIT = 900;

    private final ServerLevel level;

    private final int centerX;

    private final int centerZ;

    private final LongList tickets = new LongArrayList();

    ChunkTicketLoader(final ServerLevel level, final int centerX, final int centerZ) {
        this.level = level;
        this.centerX = centerX;
        this.centerZ = centerZ;
    }

    /** True if the chunk is loaded, loading it with a ticket when it is in range and below the ticket limit. */
    boolean tryLoad(final int chunkX, final int chunkZ) {
        // A chunk that is already loaded takes no ticket and does not count toward LOAD_LIMIT.
        if (level.hasChunk(chunkX, chunkZ)) {
            return true;
        }
        if (BlockDistance.isWithin(centerX, centerZ, chunkX, chunkZ) && tickets.size() < LOAD_LIMIT) {
            level.getChunkSource().addTicketWithRadius(TicketTypes.REACH,
                    new ChunkPos(chunkX, chunkZ), 0);
            // The ticket is recorded before the load, so releaseTickets removes it even when the
            // chunk fails to load.
            tickets.add(ChunkPos.pack(chunkX, chunkZ));
            // getChunk forces a synchronous load, because the ticket alone does not load the chunk
            // at once.
            level.getChunk(chunkX, chunkZ);
            // Success only if the chunk is really loaded now.
            return level.hasChunk(chunkX, chunkZ);
        }
        return false;
    }

    int ticketCount() {
        return tickets.size();
    }

    /** Releases all tickets again. */
    void releaseTickets() {
        for (int i = 0; i < tickets.size(); i++) {
            final long packed = tickets.getLong(i);
            level.getChunkSource().removeTicketWithRadius(TicketTypes.REACH,
                    new ChunkPos(ChunkPos.getX(packed), ChunkPos.getZ(packed)), 0);
        }
        // Clearing afterwards makes a second release call do nothing.
        tickets.clear();
    }
}
