// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

/**
 * The shared property objects. The six direction booleans and the four wall sides back
 * PipeBlock/CrossCollisionBlock.PROPERTY_BY_DIRECTION and WallBlock.NORTH..WEST.
 */
public final class BlockStateProperties {
    public static final EnumProperty<AttachFace> ATTACH_FACE =
            new EnumProperty<>("face", List.of(AttachFace.values()));
    public static final EnumProperty<DoubleBlockHalf> DOUBLE_BLOCK_HALF =
            new EnumProperty<>("half", List.of(DoubleBlockHalf.values()));
    public static final EnumProperty<Direction> FACING = new EnumProperty<>("facing", List.of(
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP, Direction.DOWN));
    public static final BooleanProperty HANGING = new BooleanProperty("hanging");
    public static final EnumProperty<Direction> HORIZONTAL_FACING = new EnumProperty<>("facing", List.of(
            Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST));
    public static final EnumProperty<Direction> VERTICAL_DIRECTION =
            new EnumProperty<>("vertical_direction", List.of(Direction.UP, Direction.DOWN));

    public static final BooleanProperty NORTH = new BooleanProperty("north");
    public static final BooleanProperty EAST = new BooleanProperty("east");
    public static final BooleanProperty SOUTH = new BooleanProperty("south");
    public static final BooleanProperty WEST = new BooleanProperty("west");
    public static final BooleanProperty UP = new BooleanProperty("up");
    public static final BooleanProperty DOWN = new BooleanProperty("down");

    public static final EnumProperty<WallSide> NORTH_WALL = new EnumProperty<>("north", List.of(WallSide.values()));
    public static final EnumProperty<WallSide> EAST_WALL = new EnumProperty<>("east", List.of(WallSide.values()));
    public static final EnumProperty<WallSide> SOUTH_WALL = new EnumProperty<>("south", List.of(WallSide.values()));
    public static final EnumProperty<WallSide> WEST_WALL = new EnumProperty<>("west", List.of(WallSide.values()));

    private BlockStateProperties() {
    }
}
