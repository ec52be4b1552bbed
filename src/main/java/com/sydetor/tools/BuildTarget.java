package com.sydetor.tools;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/** One build's view of the world: reads, the checks every write passes, and the writes. */
public interface BuildTarget {

    /** The world to read. */
    LevelReader getReader();

    /** The zone this call is bound to. */
    Optional<BuildZone> getZone();

    /** True when there is no zone. */
    boolean isInZone(BlockPos pos);

    /** The build's budget; the tools check and consume it themselves. */
    BlockBudget getBudget();

    BlockState getBlockState(BlockPos pos);

    /** Zone, build height and loaded chunk; else a {@link BuildException}. */
    void checkPlaceable(BlockPos pos);

    /** The zone, then {@link #checkAreaLoaded}. */
    void checkAreaInZone(Cuboid area);

    /** The build height and every chunk loaded; else a {@link BuildException}. */
    void checkAreaLoaded(Cuboid area);

    /** How many chunks of the area are still not loaded. */
    int countUnloadedChunks(Cuboid area);

    /** False when the block was already so. */
    boolean setBlock(BlockPos pos, BlockState state);

    /** A tag always counts as a change. */
    boolean setBlockWithTag(BlockPos pos, BlockState state, CompoundTag blockEntityTag);
}
