// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;

/**
 * The shared property objects, with the game's names and value names; each lists its usual default first. The six
 * direction booleans and the four wall sides back PipeBlock/CrossCollisionBlock.PROPERTY_BY_DIRECTION and
 * WallBlock.NORTH..WEST. Value types the mod never names are private here, and their properties typed with a wildcard.
 */
public final class BlockStateProperties {
    public static final EnumProperty<AttachFace> ATTACH_FACE = create("face", AttachFace.WALL);
    public static final EnumProperty<DoubleBlockHalf> DOUBLE_BLOCK_HALF = create("half", DoubleBlockHalf.LOWER);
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

    public static final EnumProperty<WallSide> NORTH_WALL = create("north", WallSide.NONE);
    public static final EnumProperty<WallSide> EAST_WALL = create("east", WallSide.NONE);
    public static final EnumProperty<WallSide> SOUTH_WALL = create("south", WallSide.NONE);
    public static final EnumProperty<WallSide> WEST_WALL = create("west", WallSide.NONE);

    public static final EnumProperty<Half> HALF = create("half", Half.BOTTOM);
    public static final EnumProperty<StairsShape> STAIRS_SHAPE = create("shape", StairsShape.STRAIGHT);
    public static final EnumProperty<SlabType> SLAB_TYPE = create("type", SlabType.BOTTOM);
    public static final BooleanProperty WATERLOGGED = new BooleanProperty("waterlogged");

    public static final BooleanProperty CONDITIONAL = new BooleanProperty("conditional");
    public static final BooleanProperty IN_WALL = new BooleanProperty("in_wall");
    public static final BooleanProperty LIT = new BooleanProperty("lit");
    public static final BooleanProperty OPEN = new BooleanProperty("open");
    public static final BooleanProperty PERSISTENT = new BooleanProperty("persistent");
    public static final BooleanProperty POWERED = new BooleanProperty("powered");
    public static final BooleanProperty SNOWY = new BooleanProperty("snowy");

    public static final EnumProperty<?> AXIS = create("axis", Axis.Y);
    public static final EnumProperty<?> CHEST_TYPE = create("type", ChestType.SINGLE);
    public static final EnumProperty<?> DOOR_HINGE = create("hinge", DoorHingeSide.LEFT);
    public static final EnumProperty<?> DRIPSTONE_THICKNESS = create("thickness", DripstoneThickness.TIP);
    public static final EnumProperty<?> ORIENTATION = create("orientation", FrontAndTop.NORTH_UP);
    public static final EnumProperty<?> STRUCTUREBLOCK_MODE = create("mode", StructureMode.LOAD);

    public static final IntegerProperty AGE_2 = new IntegerProperty("age", 0, 2);
    public static final IntegerProperty CANDLES = new IntegerProperty("candles", 1, 4);
    public static final IntegerProperty DISTANCE = new IntegerProperty("distance", 1, 7);
    public static final IntegerProperty LAYERS = new IntegerProperty("layers", 1, 8);
    public static final IntegerProperty LEVEL = new IntegerProperty("level", 0, 15);
    public static final IntegerProperty MOISTURE = new IntegerProperty("moisture", 0, 7);
    public static final IntegerProperty ROTATION_16 = new IntegerProperty("rotation", 0, 15);
    public static final IntegerProperty SEGMENT_AMOUNT = new IntegerProperty("segment_amount", 1, 4);
    public static final IntegerProperty STAGE = new IntegerProperty("stage", 0, 1);

    private enum Axis { X, Y, Z }

    private enum ChestType { SINGLE, LEFT, RIGHT }

    private enum DoorHingeSide { LEFT, RIGHT }

    private enum DripstoneThickness { TIP_MERGE, TIP, FRUSTUM, MIDDLE, BASE }

    private enum FrontAndTop {
        DOWN_EAST, DOWN_NORTH, DOWN_SOUTH, DOWN_WEST, UP_EAST, UP_NORTH, UP_SOUTH, UP_WEST,
        WEST_UP, EAST_UP, NORTH_UP, SOUTH_UP
    }

    private enum StructureMode { SAVE, LOAD, CORNER, DATA }

    private BlockStateProperties() {
    }

    /** All constants of the enum, the default first. */
    private static <T extends Enum<T>> EnumProperty<T> create(String name, T first) {
        // Unlike the game's EnumProperty.create, which keeps the enum's declaration order, this
        // moves the given constant to the front, so for face the values become wall, floor,
        // ceiling.
        List<T> values = new ArrayList<>(List.of(first.getDeclaringClass().getEnumConstants()));
        values.remove(first);
        values.addFirst(first);
        return new EnumProperty<>(name, values);
    }
}
