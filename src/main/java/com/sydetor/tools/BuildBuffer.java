/*
 * Collects pending block changes against the client world, keyed by packed position, and answers
 * reads with a pending change before the world's own state. Each accepted write is first checked
 * against the zone, then skipped if it changes nothing, and otherwise queued after the world's
 * current state at that position is added to the undo transaction. Connecting blocks written
 * without any connection take their shape from the world's neighbours, and their positions are
 * kept for later. toBlockEntries turns the queue into edits, and collectNeighbourUpdates re-reads
 * the live world, so it only yields edits where the world already holds the written block.
 */
package com.sydetor.tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.WallSide;

/**
 * Collects block changes against the client's world, checked against the
 * zone, the build height and the loaded chunks, and hands them out as block
 * entries. The previous state of every changed block is recorded in the undo
 * history.
 */
final class BuildBuffer implements BuildTarget {

    /** One pending block change. */
    record BlockChange(BlockPos pos, BlockState state, CompoundTag blockEntityData) {
    }

    /**
     * Reads fall through to this world for positions without a pending change, and the height and
     * chunk checks use it.
     */
    private final ClientLevel level;
    private final BlockBudget budget;
    private final UndoHistory<BlockData> history;
    /**
     * Every snapshot this buffer records is filed under this one transaction.
     */
    private final UndoHistory.Transaction<BlockData> transaction;
    /**
     * Null means no restriction: isInZone is true everywhere and every zone test is skipped.
     */
    private final BuildZone zone;

    /**
     * The insertion order is kept, so entries come out in the order positions were first written;
     * a second write to a position replaces its change but keeps its place.
     */
    private final Map<Long, BlockChange> pending = new LinkedHashMap<>();
    /**
     * Positions whose written state had no connections; the set collapses repeated writes to one
     * position.
     */
    private final Set<Long> shapeUpdates = new LinkedHashSet<>();

    BuildBuffer(ClientLevel level, BlockBudget budget, UndoHistory<BlockData> history,
                UndoHistory.Transaction<BlockData> transaction, BuildZone zone) {
        this.level = level;
        this.budget = budget;
        this.history = history;
        this.transaction = transaction;
        this.zone = zone;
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
        return zone == null || zone.contains(pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    public BlockBudget getBudget() {
        return budget;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Builders therefore see their own earlier writes before anything is sent.
        BlockChange change = pending.get(pos.asLong());
        return change != null ? change.state() : level.getBlockState(pos);
    }

    @Override
    public void checkPlaceable(BlockPos pos) {
        // The zone, height and chunk tests run in that order, and only the first failure is
        // thrown.
        if (zone != null && !zone.contains(pos.getX(), pos.getY(), pos.getZ())) {
            throw outsideZone("Position " + formatPos(pos));
        }
        if (level.isOutsideBuildHeight(pos)) {
            throw new BuildException("y=" + pos.getY() + " is outside the build height ("
                + level.getMinY() + " to " + level.getMaxY() + "). Nothing was placed.");
        }
        // Shifting right by 4 is floor division by 16, so x = -1 falls in chunk -1, not 0.
        if (!level.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
            throw notLoaded("Position " + formatPos(pos));
        }
    }

    @Override
    public void checkAreaInZone(Cuboid area) {
        if (zone != null && !zone.contains(area)) {
            throw outsideZone("The area " + formatVec(area.getMin())
                + " to " + formatVec(area.getMax()));
        }
        checkAreaLoaded(area);
    }

    @Override
    public void checkAreaLoaded(Cuboid area) {
        if (area.getMin().y() < level.getMinY() || area.getMax().y() > level.getMaxY()) {
            throw new BuildException("The area y=" + area.getMin().y() + ".." + area.getMax().y()
                + " is outside the build height (" + level.getMinY() + " to " + level.getMaxY()
                + "). Nothing was placed.");
        }
        // The chunk range comes from floor division of the corners; x from -3 to 17 covers chunks
        // -1, 0 and 1.
        for (int cx = Math.floorDiv(area.getMin().x(), 16); cx <= Math.floorDiv(area.getMax().x(), 16); cx++) {
            for (int cz = Math.floorDiv(area.getMin().z(), 16); cz <= Math.floorDiv(area.getMax().z(), 16); cz++) {
                if (!level.hasChunk(cx, cz)) {
                    throw notLoaded("Part of the area (chunk " + cx + ", " + cz + ")");
                }
            }
        }
    }

    @Override
    public int countUnloadedChunks(Cuboid area) {
        int count = 0;
        // Same chunk range as checkAreaLoaded, but counted instead of thrown; an area spanning 2
        // by 3 chunks yields at most 6.
        for (int cx = Math.floorDiv(area.getMin().x(), 16); cx <= Math.floorDiv(area.getMax().x(), 16); cx++) {
            for (int cz = Math.floorDiv(area.getMin().z(), 16); cz <= Math.floorDiv(area.getMax().z(), 16); cz++) {
                if (!level.hasChunk(cx, cz)) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state) {
        return writeBlock(pos, state, null);
    }

    @Override
    public boolean setBlockWithTag(BlockPos pos, BlockState state, CompoundTag blockEntityTag) {
        return writeBlock(pos, state, blockEntityTag);
    }

    private boolean writeBlock(BlockPos pos, BlockState state, CompoundTag blockEntityData) {
        // A zone violation throws before anything is recorded, so a rejected write leaves no
        // snapshot behind.
        if (zone != null && !zone.contains(pos.getX(), pos.getY(), pos.getZ())) {
            throw outsideZone("The block at " + formatPos(pos));
        }
        // Connecting blocks without any connection take their shape from the
        // neighbours and are remembered for a second shape update later.
        boolean needsShape = needsShapeUpdate(state);
        if (needsShape) {
            // The shape is taken before the unchanged test, so an unconnected fence next to an
            // existing fence is compared and stored in its connected form.
            state = updateShape(pos, state);
        }
        // The test reads through getBlockState, so writing the same state twice returns false the
        // second time; a write carrying block entity data is always queued.
        if (getBlockState(pos) == state && blockEntityData == null) {
            return false;
        }
        // The snapshot takes the world's state, not a pending one, so repeated writes to one
        // position still record what the world holds.
        history.addSnapshot(transaction, pos.asLong(), new BlockData(level.getBlockState(pos), null));
        // A copy that cannot change is stored, since a caller may pass a mutable position and keep
        // moving it.
        BlockPos immutable = pos.immutable();
        pending.put(immutable.asLong(), new BlockChange(immutable, state, blockEntityData));
        if (needsShape) {
            shapeUpdates.add(immutable.asLong());
        }
        return true;
    }

    /**
     * Counts distinct positions, not write calls.
     */
    int pendingCount() {
        return pending.size();
    }

    List<CommandBuilder.BlockEdit> toBlockEntries() {
        List<CommandBuilder.BlockEdit> entries = new ArrayList<>(pending.size());
        // Each edit carries the serialized state and, when present, the tag as the text of its
        // toString.
        for (BlockChange change : pending.values()) {
            entries.add(new CommandBuilder.BlockEdit(
                change.pos().getX(),
                change.pos().getY(),
                change.pos().getZ(),
                BlockStates.serialize(change.state()),
                change.blockEntityData() == null ? null : change.blockEntityData().toString()));
        }
        return entries;
    }

    /**
     * Recomputes the shapes of the remembered connecting blocks from the
     * current world and returns those whose state changed as block entries.
     */
    List<CommandBuilder.BlockEdit> collectNeighbourUpdates() {
        List<CommandBuilder.BlockEdit> updates = new ArrayList<>();
        for (long posLong : shapeUpdates) {
            BlockPos pos = BlockPos.of(posLong);
            BlockState current = level.getBlockState(pos);
            BlockChange change = pending.get(posLong);
            // Skip blocks that are no longer the block that was written.
            if (change == null || current.getBlock() != change.state().getBlock()) {
                continue;
            }
            // The shape is recomputed from the live world; an edit is produced only when the
            // result is a different state, and it carries no block entity data.
            BlockState updated = Block.updateFromNeighbourShapes(current, level, pos);
            if (updated != current) {
                updates.add(new CommandBuilder.BlockEdit(pos.getX(), pos.getY(), pos.getZ(), BlockStates.serialize(updated), null));
            }
        }
        return updates;
    }

    /**
     * A fence with north set returns false; one with all four directions unset returns true, as
     * does any such cross-collision block.
     */
    static boolean needsShapeUpdate(BlockState state) {
        var block = state.getBlock();
        if (block instanceof CrossCollisionBlock) {
            // Only a block without any connection set gets its shape from the neighbours.
            for (var property : CrossCollisionBlock.PROPERTY_BY_DIRECTION.values()) {
                if (state.getValue(property)) {
                    return false;
                }
            }
            return true;
        }
        if (block instanceof WallBlock) {
            // For walls any side other than NONE counts as a chosen shape.
            for (var property : List.of(WallBlock.NORTH, WallBlock.EAST, WallBlock.SOUTH, WallBlock.WEST)) {
                if (state.getValue(property) != WallSide.NONE) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /** The shape the block takes from its neighbours at this position. */
    private BlockState updateShape(BlockPos pos, BlockState state) {
        // Neighbours are read from the world, not from pending changes, so a neighbour that exists
        // only in this buffer is not seen yet.
        return Block.updateFromNeighbourShapes(state, level, pos);
    }

    private BuildException outsideZone(String what) {
        return outsideZone(zone, what);
    }

    /**
     * The zone must be non-null; the instance overload is only reached after a non-null zone
     * failed a containment test.
     */
    static BuildException outsideZone(BuildZone zone, String what) {
        return new BuildException(what + " is outside the zone the player selected "
            + "(x " + zone.getMin().x() + ".." + zone.getMax().x()
            + ", y " + zone.getMin().y() + ".." + zone.getMax().y()
            + ", z " + zone.getMin().z() + ".." + zone.getMax().z()
            + "). Nothing outside the zone is ever changed. Build inside the zone: "
            + "you may look outside it, but not write there.");
    }

    /**
     * The reach is read from BlockDistance each time the message is built.
     */
    static BuildException notLoaded(String what) {
        // The reach in the message comes from BlockDistance.buildReach().
        return new BuildException(what + " is not loaded on this server around the player "
            + "(a server only sends the chunks near a player; the AI can reach about " + BlockDistance.buildReach()
            + " blocks when the server's view distance allows it). Nothing was placed. "
            + "Build closer to the player.");
    }

    /**
     * Space-separated, the order command coordinates use.
     */
    static String formatVec(GridOffset v) {
        return v.x() + " " + v.y() + " " + v.z();
    }

    static String formatPos(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }
}
