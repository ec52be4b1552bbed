// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class VineBlock extends Block {
    VineBlock() {
        super(Set.of(Trait.REPLACEABLE, Trait.NOT_SOLID), BlockStateProperties.EAST, BlockStateProperties.NORTH,
                BlockStateProperties.SOUTH, BlockStateProperties.UP, BlockStateProperties.WEST);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Unlike the game, a vine above gives a side face no support.
        return MultifaceBlock.hasAttachedFace(state, level, pos);
    }
}
