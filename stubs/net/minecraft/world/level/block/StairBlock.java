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
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;

public class StairBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;
    public static final EnumProperty<StairsShape> SHAPE = BlockStateProperties.STAIRS_SHAPE;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    StairBlock() {
        super(Set.of(), FACING, HALF, SHAPE, WATERLOGGED);
    }

    /**
     * The full faces: the bottom (or top) of its half; the back (the facing side) unless the shape is an outer
     * corner; and for an inner corner also the side it turns to (left: counter-clockwise from facing).
     */
    @Override
    protected boolean isFaceSturdy(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        if (direction == Direction.UP || direction == Direction.DOWN) {
            return direction == (state.getValue(HALF) == Half.TOP ? Direction.UP : Direction.DOWN);
        }
        Direction facing = state.getValue(FACING);
        return switch (state.getValue(SHAPE)) {
            case STRAIGHT -> direction == facing;
            case INNER_LEFT -> direction == facing || clockwise(direction) == facing;
            case INNER_RIGHT -> direction == facing || clockwise(facing) == direction;
            case OUTER_LEFT, OUTER_RIGHT -> false;
        };
    }

    /** The next horizontal direction clockwise seen from above: north, east, south, west. */
    private static Direction clockwise(Direction direction) {
        return switch (direction) {
            case NORTH -> Direction.EAST;
            case EAST -> Direction.SOUTH;
            case SOUTH -> Direction.WEST;
            case WEST -> Direction.NORTH;
            default -> direction;
        };
    }
}
