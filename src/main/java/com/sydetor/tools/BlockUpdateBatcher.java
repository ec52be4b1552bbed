package com.sydetor.tools;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Sends changed blocks to the clients, spread over server ticks. Positions are collected with
 * {@link #enqueue}, handed to the tracker by {@link #flush} and sent a batch per {@link #tick}; after that
 * their neighbours found by {@link NeighborFinder} are sent too.
 */
public final class BlockUpdateBatcher {

    /** Upper limit of neighbour updates sent per server tick. */
    private static final int MAX_PER_TICK = 600;

    /** Maximum number of placement sounds per server tick ({@link #tick}). */
    private static final int MAX_SOUNDS = 2;

    /** Current settings. */
    private final Supplier<BuildConfig> configSupplier;

    private final RequestBatcher tracker = new RequestBatcher();

    private final List<GridOffset> pending = new ArrayList<>();

    private final Set<GridOffset> dirty = new LinkedHashSet<>();

    private final ArrayDeque<BlockPos> queue = new ArrayDeque<>();

    private final RandomSource random = RandomSource.create();

    /** Dimension of the current batch. */
    private ServerLevel level;

    private volatile CompletableFuture<Void> done = CompletableFuture.completedFuture(null);

    public BlockUpdateBatcher(final Supplier<BuildConfig> configSupplier) {
        this.configSupplier = configSupplier;
    }

    /** Whether the animation is on and a player is in this dimension. */
    public boolean isActive(final ServerLevel level) {
        return configSupplier.get().animate() && !level.players().isEmpty();
    }

    /**
     * Schedules a position; it is handed to the tracker by {@link #flush}. A position in another dimension
     * first sends everything still pending.
     */
    public void enqueue(final ServerLevel level, final BlockPos pos) {
        // Before switching dimension, everything collected is sent with the old level, because
        // broadcastBlock always reads this.level.
        if (this.level != null && this.level != level) {
            flush(); // Never mix dimensions in one batch.
            drain();
        }
        this.level = level;
        pending.add(new GridOffset(pos.getX(), pos.getY(), pos.getZ()));
    }

    /** Hands everything collected so far to the tracker, which spreads it over the ticks. */
    public void flush() {
        if (pending.isEmpty()) {
            return;
        }
        tracker.enqueue(pending);
        pending.clear();
        // A fresh future is made only after the last one has completed, so callers of whenDone
        // keep waiting on the batch in progress.
        if (done.isDone()) {
            done = new CompletableFuture<>();
        }
    }

    /** Completes when the current batch and its neighbours have been sent. */
    public CompletableFuture<Void> whenDone() {
        return done;
    }

    /** Turns on the tracker's turbo mode. */
    public void enableTurbo() {
        tracker.enableTurbo();
    }

    /** Sends the next batch and, once the tracker is empty, the neighbours; call once per server tick. */
    public void tick() {
        if (level == null) {
            return;
        }
        final BuildConfig config = configSupplier.get();
        // Block updates per tick come from config.targetTicks(); neighbours have their own cap,
        // MAX_PER_TICK.
        final List<GridOffset> ready = tracker.takeBatch(config.targetTicks());
        int sounds = 0;
        for (final GridOffset offset : ready) {
            final BlockPos pos = new BlockPos(offset.x(), offset.y(), offset.z());
            final BlockState state = broadcastBlock(pos);
            // Sent positions are remembered so that their neighbours are refreshed once the
            // tracker has run empty.
            dirty.add(offset);
            if (!state.isAir()) {
                if (config.sounds() && sounds < MAX_SOUNDS) {
                    sounds++;
                    level.playSound(null, pos, state.getSoundType().getPlaceSound(),
                            SoundSource.BLOCKS, 0.4F, 0.85F + random.nextFloat() * 0.3F);
                }
                // Particles are random, about one block in six.
                if (random.nextInt(6) == 0) {
                    // Light animation only on about every sixth block, not per block.
                    level.sendParticles(ParticleTypes.END_ROD,
                            pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                            1, 0.2, 0.2, 0.2, 0.0);
                }
            }
        }
        // Neighbours wait until the tracker is empty, so they are sent after the blocks
        // themselves.
        if (tracker.isEmpty()) {
            if (!dirty.isEmpty()) {
                enqueueDirty();
            }
            for (int sent = 0; sent < MAX_PER_TICK && !queue.isEmpty(); sent++) {
                broadcastBlock(queue.poll());
            }
            // Done only once the neighbours have been sent too.
            if (queue.isEmpty() && dirty.isEmpty()) {
                done.complete(null);
            }
        }
    }

    /** Sends all remaining blocks and their neighbours at once. */
    public void drain() {
        try {
            flush();
            if (level != null) {
                for (final GridOffset offset : tracker.drainAll()) {
                    broadcastBlock(new BlockPos(offset.x(), offset.y(), offset.z()));
                    dirty.add(offset);
                }
                if (!dirty.isEmpty()) {
                    enqueueDirty();
                }
                while (!queue.isEmpty()) {
                    broadcastBlock(queue.poll());
                }
            }
        } finally {
            // In finally, so waiters are released even if sending throws.
            done.complete(null);
        }
    }

    /** Sends what is left, then clears all state. */
    public void reset() {
        try {
            drain();
        } catch (final RuntimeException e) {
            return;
        } finally {
            pending.clear();
            // The result is discarded; this call only empties the tracker.
            tracker.drainAll();
            dirty.clear();
            queue.clear();
            done.complete(null);
        }
    }

    /** Queues the neighbours of the freshly sent positions. */
    private void enqueueDirty() {
        // Neighbours are filtered by isUpdatable, so air, unloaded chunks and positions outside
        // build height are never sent.
        for (final GridOffset offset : NeighborFinder.collectNeighbors(dirty, this::isUpdatable)) {
            queue.add(new BlockPos(offset.x(), offset.y(), offset.z()));
        }
        dirty.clear();
    }

    /** Inside the world, in a loaded chunk, not air. */
    private boolean isUpdatable(final GridOffset offset) {
        final BlockPos pos = new BlockPos(offset.x(), offset.y(), offset.z());
        return !level.isOutsideBuildHeight(pos) && level.isLoaded(pos) && !level.getBlockState(pos).isAir();
    }

    /**
     * Sends a block and its block entity data to the players watching its chunk.
     * Returns the sent state.
     */
    private BlockState broadcastBlock(final BlockPos pos) {
        // The current world state is read at send time, not a state remembered at enqueue time.
        final BlockState state = level.getBlockState(pos);
        final ClientboundBlockUpdatePacket update = new ClientboundBlockUpdatePacket(pos, state);
        final BlockEntity entity = state.hasBlockEntity() ? level.getBlockEntity(pos) : null;
        final Packet<?> entityUpdate = entity == null ? null : entity.getUpdatePacket();
        // The false flag takes only players that are watching the chunk, not those just at the
        // edge of its range.
        for (final ServerPlayer player : level.getChunkSource().chunkMap
                .getPlayers(ChunkPos.containing(pos), false)) {
            player.connection.send(update);
            if (entityUpdate != null) {
                player.connection.send(entityUpdate);
            }
        }
        return state;
    }
}
