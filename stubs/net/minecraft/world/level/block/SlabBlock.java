// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SlabType;

public class SlabBlock extends Block {
    public static final EnumProperty<SlabType> TYPE = BlockStateProperties.SLAB_TYPE;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    SlabBlock() {
        super(Set.of(), TYPE, WATERLOGGED);
    }

    /** A double slab is a full cube; a bottom slab's full face is its bottom, a top slab's its top. */
    @Override
    protected boolean isFaceSturdy(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return switch (state.getValue(TYPE)) {
            case DOUBLE -> true;
            case BOTTOM -> direction == Direction.DOWN;
            case TOP -> direction == Direction.UP;
        };
    }
}
