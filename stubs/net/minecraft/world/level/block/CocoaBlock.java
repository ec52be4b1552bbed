// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class CocoaBlock extends Block {
    CocoaBlock() {
        super(Set.of(Trait.PARTIAL), BlockStateProperties.AGE_2, BlockStateProperties.HORIZONTAL_FACING);
    }

    /** Cocoa faces the jungle log it grows on. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos log = relative(pos, state.getValue(BlockStateProperties.HORIZONTAL_FACING));
        return level.getBlockState(log).getBlock().traits.contains(Trait.JUNGLE_LOG);
    }
}
