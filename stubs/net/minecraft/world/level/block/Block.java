// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block {
    Block() {
    }

    public BlockState defaultBlockState() {
        throw new UnsupportedOperationException("stand-in");
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        throw new UnsupportedOperationException("stand-in");
    }

    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) {
        throw new UnsupportedOperationException("stand-in");
    }
}
