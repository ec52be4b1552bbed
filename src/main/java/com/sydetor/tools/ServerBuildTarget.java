/*
 * Makes block edits directly in a server level and runs the placement checks first, in the order
 * zone, then build height, then chunk loading through the ticket loader. setBlockWithTag records
 * the old block and its block entity data into the shared undo transaction before writing. The
 * change then either goes to clients at once or is queued on the animation batcher, which sends it
 * later. A null zone means no zone limit.
 */
package com.sydetor.tools;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;

/**
 * The single-player build target: the checks of {@link BuildBuffer}, with writes going straight into the
 * server's world and chunks loaded by ticket when the build needs them.
 */
final class ServerBuildTarget implements BuildTarget {

    private final ServerLevel level;
    private final BlockBudget budget;
    private final UndoHistory<BlockData> history;
    private final UndoHistory.Transaction<BlockData> transaction;
    private final ChunkTicketLoader loader;
    /** The running build animation that takes the blocks, or null to show them at once. */
    private final BlockUpdateBatcher handoff;
    private final BuildZone zone;

    ServerBuildTarget(ServerLevel level, BlockBudget budget, UndoHistory<BlockData> history,
                      UndoHistory.Transaction<BlockData> transaction, ChunkTicketLoader loader,
                      BlockUpdateBatcher handoff, BuildZone zone) {
        this.level = level;
        this.budget = budget;
        this.history = history;
        this.transaction = transaction;
        this.loader = loader;
        this.handoff = handoff;
        this.zone = zone;
    }

    /** The block and its block entity data as they stand, for the undo history. */
    static BlockData snapshot(ServerLevel level, BlockPos pos, BlockState state) {
        // The block entity is read from the level, not from the state, so any stored data travels
        // with the snapshot. A block with no entity stores null data.
        BlockEntity entity = level.getBlockEntity(pos);
        return new BlockData(state, entity == null ? null : entity.saveWithFullMetadata(level.registryAccess()));
    }

    @Override
    public LevelReader getReader() {
        return level;
    }

    @Override
    public Optional<BuildZone> getZone() {
        return Optional.ofNullable(zone);
    }

    @Override
    public boolean isInZone(BlockPos pos) {
        // With no zone set, every position counts as inside.
        return zone == null || zone.contains(pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    public BlockBudget getBudget() {
        return budget;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    @Override
    public void checkPlaceable(BlockPos pos) {
        if (!isInZone(pos)) {
            throw BuildBuffer.outsideZone(zone, "Position " + BuildBuffer.formatPos(pos));
        }
        // Height is checked before tryLoad, so a position above or below the world never asks for
        // a chunk ticket.
        if (level.isOutsideBuildHeight(pos)) {
            throw new BuildException("y=" + pos.getY() + " is outside the build height ("
                + level.getMinY() + " to " + level.getMaxY() + "). Nothing was placed.");
        }
        // An arithmetic shift by 4 gives the chunk coordinate and rounds toward negative infinity.
        // For example, x = 17 gives chunk 1 and x = -1 gives chunk -1, the same result as floorDiv
        // in checkAreaLoaded.
        if (!loader.tryLoad(pos.getX() >> 4, pos.getZ() >> 4)) {
            throw BuildBuffer.notLoaded("Position " + BuildBuffer.formatPos(pos));
        }
    }

    @Override
    public void checkAreaInZone(Cuboid area) {
        // The zone must hold the whole cuboid, not just its corners touching it; the height and
        // chunk checks follow.
        if (zone != null && !zone.contains(area)) {
            throw BuildBuffer.outsideZone(zone, "The area " + BuildBuffer.formatVec(area.getMin())
                + " to " + BuildBuffer.formatVec(area.getMax()));
        }
        checkAreaLoaded(area);
    }

    @Override
    public void checkAreaLoaded(Cuboid area) {
        // The area's own y bounds are compared to the level's limits, so one row outside the
        // limits rejects the whole area.
        if (area.getMin().y() < level.getMinY() || area.getMax().y() > level.getMaxY()) {
            throw new BuildException("The area y=" + area.getMin().y() + ".." + area.getMax().y()
                + " is outside the build height (" + level.getMinY() + " to " + level.getMaxY()
                + "). Nothing was placed.");
        }
        // Walks every chunk column the area touches and stops at the first that cannot be loaded.
        // For example, x from -5 to 20 covers chunks -1, 0 and 1.
        for (int cx = Math.floorDiv(area.getMin().x(), 16); cx <= Math.floorDiv(area.getMax().x(), 16); cx++) {
            for (int cz = Math.floorDiv(area.getMin().z(), 16); cz <= Math.floorDiv(area.getMax().z(), 16); cz++) {
                if (!loader.tryLoad(cx, cz)) {
                    throw BuildBuffer.notLoaded("Part of the area (chunk " + cx + ", " + cz + ")");
                }
            }
        }
    }

    @Override
    public int countUnloadedChunks(Cuboid area) {
        int count = 0;
        // Uses the same chunk range as checkAreaLoaded but counts failures instead of stopping.
        // tryLoad is still called on each chunk, so counting can load chunks as a side effect.
        for (int cx = Math.floorDiv(area.getMin().x(), 16); cx <= Math.floorDiv(area.getMax().x(), 16); cx++) {
            for (int cz = Math.floorDiv(area.getMin().z(), 16); cz <= Math.floorDiv(area.getMax().z(), 16); cz++) {
                if (!loader.tryLoad(cx, cz)) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state) {
        return setBlockWithTag(pos, state, null);
    }

    @Override
    public boolean setBlockWithTag(BlockPos pos, BlockState state, CompoundTag blockEntityTag) {
        if (!isInZone(pos)) {
            throw BuildBuffer.outsideZone(zone, "The block at " + BuildBuffer.formatPos(pos));
        }
        // The neighbour shape update runs before the comparison, so a state that becomes identical
        // to the current one after adjustment is treated as no change.
        if (BuildBuffer.needsShapeUpdate(state)) {
            state = Block.updateFromNeighbourShapes(state, level, pos);
        }
        BlockState old = level.getBlockState(pos);
        // Block states are shared instances, so == compares them. If a tag is given, the write
        // goes ahead even when the state is unchanged, so the block entity data can still be
        // replaced.
        if (old == state && blockEntityTag == null) {
            return false;
        }
        // The snapshot must be taken before setBlock, because it reads the block entity that the
        // write may replace. It is keyed by the packed position.
        history.addSnapshot(transaction, pos.asLong(), snapshot(level, pos, old));
        // Without the client flag the animation sends the block later.
        level.setBlock(pos, state, handoff == null ? Block.UPDATE_CLIENTS : 0);
        if (handoff != null) {
            // The position is queued only after the level holds the new state, so the batcher
            // reads the placed block.
            handoff.enqueue(level, pos);
        }
        if (blockEntityTag != null) {
            // The entity is looked up after the write, because the new state may have created a
            // fresh one. If the state has no block entity, the tag is ignored.
            BlockEntity entity = level.getBlockEntity(pos);
            if (entity != null) {
                // Problems found while loading the tag are discarded rather than reported.
                entity.loadWithComponents(
                        TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), blockEntityTag));
            }
        }
        return true;
    }
}
