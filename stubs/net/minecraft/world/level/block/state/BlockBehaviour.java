// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

/**
 * Block's superclass, as in the game: it holds the block's states, and {@link BlockState} asks the block about
 * itself through the protected methods below, which {@link Block} answers.
 */
public abstract class BlockBehaviour {
    protected final StateDefinition<Block, BlockState> stateDefinition;

    /**
     * The game's constructor takes a Properties object and builds states in
     * createBlockStateDefinition.
     */
    protected BlockBehaviour(Property<?>... properties) {
        this.stateDefinition = new StateDefinition<>((Block) this, properties, BlockState::new);
    }

    protected abstract boolean isAir();

    protected abstract boolean blocksMotion();

    protected abstract boolean hasBlockEntity();

    protected abstract boolean is(TagKey<Block> tag);

    protected abstract boolean canBeReplaced(BlockState state);

    protected abstract FluidState getFluidState(BlockState state);

    protected abstract boolean isFaceSturdy(BlockState state, BlockGetter level, BlockPos pos, Direction direction);

    protected abstract boolean canSurvive(BlockState state, LevelReader level, BlockPos pos);
}
