// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class MultifaceBlock extends Block {
    MultifaceBlock() {
        super(Set.of(Trait.REPLACEABLE, Trait.NOT_SOLID), BlockStateProperties.DOWN, BlockStateProperties.EAST,
                BlockStateProperties.NORTH, BlockStateProperties.SOUTH, BlockStateProperties.UP,
                BlockStateProperties.WATERLOGGED, BlockStateProperties.WEST);
    }

    /** Whether the neighbour in {@code direction} is sturdy on its face toward {@code pos}. */
    public static boolean canAttachTo(BlockGetter level, BlockPos pos, Direction direction) {
        BlockPos neighbour = relative(pos, direction);
        return level.getBlockState(neighbour).isFaceSturdy(level, neighbour, direction.getOpposite());
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Here one attached face is enough, while the game requires every face that is set to
        // attach.
        return hasAttachedFace(state, level, pos);
    }

    /** At least one of the faces set is on something it can attach to. */
    static boolean hasAttachedFace(BlockState state, BlockGetter level, BlockPos pos) {
        for (Map.Entry<Direction, BooleanProperty> face : PipeBlock.PROPERTY_BY_DIRECTION.entrySet()) {
            if (state.hasProperty(face.getValue()) && state.getValue(face.getValue())
                    && canAttachTo(level, pos, face.getKey())) {
                return true;
            }
        }
        return false;
    }
}
