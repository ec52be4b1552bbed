// Stand-in for Minecraft's interface of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    /** Null where the block has none. */
    BlockEntity getBlockEntity(BlockPos pos);

    int getMinY();

    /** The highest block y (inclusive). */
    int getMaxY();
}
