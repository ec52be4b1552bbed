package com.sydetor.tools;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/** A block state together with its block data. */
public record BlockData(BlockState state, CompoundTag nbt) {
}
