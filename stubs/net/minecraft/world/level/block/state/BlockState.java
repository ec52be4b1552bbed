// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;
import java.util.function.UnaryOperator;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

/** Interned: one object per block and value tuple, so {@code ==} means the same state. */
public final class BlockState {
    /** The stand-in plays no sounds (see SoundType). */
    private static final SoundType SOUND_TYPE = new SoundType();
    /** Clockwise seen from above. */
    private static final List<Direction> HORIZONTAL =
            List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);

    private final Block block;
    private final StateDefinition<Block, BlockState> definition;
    /** In the definition's property order. */
    private final List<Comparable<?>> values;

    BlockState(Block block, StateDefinition<Block, BlockState> definition, List<Comparable<?>> values) {
        this.block = block;
        this.definition = definition;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    /** The block's questions go through its BlockBehaviour type, where they are visible from this package. */
    private BlockBehaviour behaviour() {
        return block;
    }

    public boolean isAir() {
        return behaviour().isAir();
    }

    public boolean canBeReplaced() {
        return behaviour().canBeReplaced(this);
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return behaviour().canSurvive(this, level, pos);
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
        return behaviour().isFaceSturdy(this, level, pos, direction);
    }

    public FluidState getFluidState() {
        return behaviour().getFluidState(this);
    }

    /** Whether the state counts for the motion-blocking heightmaps (fluids are counted apart). */
    public boolean blocksMotion() {
        return behaviour().blocksMotion();
    }

    /**
     * Every state of every block gets this one shared object, unlike the game, where the sound
     * type comes from the block.
     */
    public SoundType getSoundType() {
        return SOUND_TYPE;
    }

    public boolean hasBlockEntity() {
        return behaviour().hasBlockEntity();
    }

    public boolean hasProperty(Property<?> property) {
        return definition.indexOf(property) >= 0;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        return (T) values.get(index(property));
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        int index = index(property);
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " to " + value
                    + " on " + this);
        }
        if (values.get(index).equals(value)) {
            return this;
        }
        List<Comparable<?>> changed = new ArrayList<>(values);
        changed.set(index, value);
        return definition.state(changed);
    }

    public boolean is(TagKey<Block> tag) {
        return behaviour().is(tag);
    }

    public boolean is(Block block) {
        return this.block == block;
    }

    /** The state turned clockwise: facings, connected sides, the axis and a sign's rotation turn with it. */
    public BlockState rotate(Rotation rotation) {
        // Unlike the game, where each block class decides how its states rotate, one rule by
        // property name serves all blocks here. For example, CLOCKWISE_180 has two turns, so west
        // (index 3) goes to (3 + 2) % 4 = 1, east, and a sign's rotation 3 goes to (3 + 8) % 16 =
        // 11.
        int turns = rotation.ordinal();
        return turned(d -> HORIZONTAL.contains(d) ? HORIZONTAL.get((HORIZONTAL.indexOf(d) + turns) % 4) : d,
                false, turns % 2 == 1, r -> (r + 4 * turns) % 16);
    }

    /** The state mirrored: as a rotation, and left and right shapes, hinges and chest halves swap. */
    public BlockState mirror(Mirror mirror) {
        // As with rotate, the game leaves mirroring to each block, while here every mirror other
        // than NONE goes through the same rule in turned.
        if (mirror == Mirror.NONE) {
            return this;
        }
        boolean northSouth = mirror == Mirror.LEFT_RIGHT;
        return turned(d -> (d == Direction.NORTH || d == Direction.SOUTH) == northSouth && HORIZONTAL.contains(d)
                ? d.getOpposite() : d, true, false, r -> ((northSouth ? 24 : 16) - r) % 16);
    }

    private BlockState turned(UnaryOperator<Direction> turn, boolean mirrored, boolean swapAxes,
            IntUnaryOperator rotation16) {
        BlockState result = this;
        for (Property<?> property : definition.getProperties()) {
            Object value = values.get(index(property));
            String name = property.getName();
            Direction side = HORIZONTAL.stream().filter(d -> d.getName().equals(name)).findFirst().orElse(null);
            if (side != null) {
                Direction target = turn.apply(side);
                result = result.withRaw(named(target.getName()), value);
            } else if (value instanceof Direction direction) {
                result = result.withRaw(property, turn.apply(direction));
            } else if (value instanceof Integer rotation && name.equals("rotation")) {
                result = result.withRaw(property, rotation16.applyAsInt(rotation));
            } else if (name.equals("axis") ? swapAxes : mirrored) {
                String valueName = nameOf(property, value);
                String swapped = name.equals("axis")
                        ? valueName.replace('x', '#').replace('z', 'x').replace('#', 'z')
                        : valueName.replace("left", "#").replace("right", "left").replace("#", "right");
                for (Object candidate : property.getPossibleValues()) {
                    if (nameOf(property, candidate).equals(swapped)) {
                        result = result.withRaw(property, candidate);
                    }
                }
            }
        }
        return result;
    }

    private Property<?> named(String name) {
        return definition.getProperties().stream().filter(p -> p.getName().equals(name)).findFirst().orElseThrow();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String nameOf(Property property, Object value) {
        return property.getName((Comparable) value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private BlockState withRaw(Property property, Object value) {
        return setValue(property, (Comparable) value);
    }

    private int index(Property<?> property) {
        int index = definition.indexOf(property);
        if (index < 0) {
            throw new IllegalArgumentException("Cannot use property " + property.getName() + " as it does not exist in "
                    + this);
        }
        return index;
    }

    /** The state string, e.g. {@code minecraft:oak_slab[type=bottom,waterlogged=false]}. */
    @Override
    public String toString() {
        // Gives the parser's state string, unlike the game, whose state text starts with the block
        // written as Block{id}.
        return BlockStateParser.serialize(this);
    }
}
