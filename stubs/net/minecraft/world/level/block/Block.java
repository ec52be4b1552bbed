// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.WallSide;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/** A registered singleton; the registry (see Blocks) gives its id. */
public class Block extends BlockBehaviour {
    /** The setBlock flag that sends the change to the clients (the stand-in's levels take any flags). */
    public static final int UPDATE_CLIENTS = 2;
    /** The setBlock flag that leaves the neighbours' shapes as they are. */
    public static final int UPDATE_KNOWN_SHAPE = 16;

    /** What the stand-in knows of a block beyond its class and properties. */
    enum Trait {
        AIR,
        /** canBeReplaced; a snow layer only while it is one layer. */
        REPLACEABLE,
        /** Blocks no motion and has no sturdy face: air, fluids, plants, small decorations. */
        NOT_SOLID,
        /** Blocks motion but has no full face: fences, doors, chests... */
        PARTIAL,
        BLOCK_ENTITY,
        WATER,
        LAVA,
        /** What plants and cocoa grow on. */
        SOIL,
        SAND,
        JUNGLE_LOG,
        /** Plants: need soil below (the upper half of a tall plant: its lower half). */
        ON_SOIL,
        ON_SOIL_OR_SAND,
        /**
         * Torches, candles and mushrooms: need a sturdy block below, or behind (opposite their facing) for wall
         * torches and ladders.
         */
        ON_FLOOR,
        ON_WALL,
        /** Carpets: need a block that is not air below. */
        ON_BLOCK,
        /**
         * Mushrooms: need shade besides their floor, which (the stand-in has no light) is a block that is not air
         * somewhere above in their column.
         */
        IN_SHADE
    }

    final Set<Trait> traits;
    /** The tags that list the block; filled by Blocks. */
    final Set<TagKey<Block>> tags = new HashSet<>();
    private BlockState defaultState;

    Block(Set<Trait> traits, Property<?>... properties) {
        super(properties);
        this.traits = traits.isEmpty() ? EnumSet.noneOf(Trait.class) : EnumSet.copyOf(traits);
        this.defaultState = stateDefinition.any();
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    /**
     * The shape taken from the neighbours: fences, panes and bars connect toward their own kind or a sturdy face;
     * walls likewise (low), with the post up unless exactly two opposite sides connect. Other blocks are unchanged.
     */
    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) {
        if (state.getBlock() instanceof CrossCollisionBlock block) {
            for (Map.Entry<Direction, BooleanProperty> side : CrossCollisionBlock.PROPERTY_BY_DIRECTION.entrySet()) {
                Block neighbour = level.getBlockState(relative(pos, side.getKey())).getBlock();
                boolean connect = neighbour instanceof CrossCollisionBlock other && other.pane == block.pane
                        || MultifaceBlock.canAttachTo(level, pos, side.getKey());
                state = state.setValue(side.getValue(), connect);
            }
        } else if (state.getBlock() instanceof WallBlock) {
            Set<Direction> connected = EnumSet.noneOf(Direction.class);
            for (Map.Entry<Direction, EnumProperty<WallSide>> side : WallBlock.PROPERTY_BY_DIRECTION.entrySet()) {
                Block neighbour = level.getBlockState(relative(pos, side.getKey())).getBlock();
                boolean connect = neighbour instanceof WallBlock || MultifaceBlock.canAttachTo(level, pos, side.getKey());
                // Sides are only ever LOW here; the game makes a side TALL when a covering block
                // is above it.
                state = state.setValue(side.getValue(), connect ? WallSide.LOW : WallSide.NONE);
                if (connect) {
                    connected.add(side.getKey());
                }
            }
            boolean straight = connected.size() == 2 && connected.contains(connected.iterator().next().getOpposite());
            state = state.setValue(BlockStateProperties.UP, !straight);
        }
        return state;
    }

    /** Stand-in only: the next position toward the direction (the stand-in's BlockPos has no relative). */
    public static BlockPos relative(BlockPos pos, Direction direction) {
        return switch (direction) {
            case DOWN -> new BlockPos(pos.getX(), pos.getY() - 1, pos.getZ());
            case UP -> new BlockPos(pos.getX(), pos.getY() + 1, pos.getZ());
            case NORTH -> new BlockPos(pos.getX(), pos.getY(), pos.getZ() - 1);
            case SOUTH -> new BlockPos(pos.getX(), pos.getY(), pos.getZ() + 1);
            case WEST -> new BlockPos(pos.getX() - 1, pos.getY(), pos.getZ());
            case EAST -> new BlockPos(pos.getX() + 1, pos.getY(), pos.getZ());
        };
    }

    @Override
    protected boolean isAir() {
        return traits.contains(Trait.AIR);
    }

    @Override
    protected boolean blocksMotion() {
        return !traits.contains(Trait.NOT_SOLID);
    }

    @Override
    protected boolean hasBlockEntity() {
        return traits.contains(Trait.BLOCK_ENTITY);
    }

    @Override
    protected boolean is(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    @Override
    protected boolean canBeReplaced(BlockState state) {
        return traits.contains(Trait.REPLACEABLE)
                && (!state.hasProperty(BlockStateProperties.LAYERS) || state.getValue(BlockStateProperties.LAYERS) == 1);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // Every water or lava block reads as a source here; in the game the block's level picks a
        // flowing state.
        if (traits.contains(Trait.LAVA)) {
            return Fluids.LAVA.defaultFluidState();
        }
        boolean water = traits.contains(Trait.WATER)
                || state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED);
        return (water ? Fluids.WATER : Fluids.EMPTY).defaultFluidState();
    }

    /** Full cubes are sturdy on every face; StairBlock and SlabBlock answer for their own faces. */
    @Override
    protected boolean isFaceSturdy(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return !traits.contains(Trait.NOT_SOLID) && !traits.contains(Trait.PARTIAL);
    }

    /** CocoaBlock, MultifaceBlock and VineBlock answer for themselves. */
    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        if (traits.contains(Trait.IN_SHADE) && IntStream.rangeClosed(pos.getY() + 1, level.getMaxY())
                .allMatch(y -> level.getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).isAir())) {
            return false;
        }
        if (traits.contains(Trait.ON_SOIL) || traits.contains(Trait.ON_SOIL_OR_SAND)) {
            BlockState below = level.getBlockState(relative(pos, Direction.DOWN));
            if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                    && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) {
                return below.getBlock() == this
                        && below.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER;
            }
            Set<Trait> ground = below.getBlock().traits;
            return ground.contains(Trait.SOIL) || traits.contains(Trait.ON_SOIL_OR_SAND) && ground.contains(Trait.SAND);
        }
        if (traits.contains(Trait.ON_FLOOR)) {
            return MultifaceBlock.canAttachTo(level, pos, Direction.DOWN);
        }
        if (traits.contains(Trait.ON_BLOCK)) {
            return !level.getBlockState(relative(pos, Direction.DOWN)).isAir();
        }
        if (traits.contains(Trait.ON_WALL)) {
            return MultifaceBlock.canAttachTo(level, pos,
                    state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite());
        }
        if (state.hasProperty(BlockStateProperties.ATTACH_FACE)) {
            return MultifaceBlock.canAttachTo(level, pos, switch (state.getValue(BlockStateProperties.ATTACH_FACE)) {
                case FLOOR -> Direction.DOWN;
                case CEILING -> Direction.UP;
                case WALL -> state.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite();
            });
        }
        if (state.hasProperty(BlockStateProperties.HANGING)) {
            return MultifaceBlock.canAttachTo(level, pos,
                    state.getValue(BlockStateProperties.HANGING) ? Direction.UP : Direction.DOWN);
        }
        if (state.hasProperty(BlockStateProperties.VERTICAL_DIRECTION)) {
            // Pointed dripstone rests on a sturdy face opposite its tip, or on dripstone pointing the same way.
            Direction tip = state.getValue(BlockStateProperties.VERTICAL_DIRECTION);
            BlockState support = level.getBlockState(relative(pos, tip.getOpposite()));
            return MultifaceBlock.canAttachTo(level, pos, tip.getOpposite())
                    || support.getBlock() == this && support.getValue(BlockStateProperties.VERTICAL_DIRECTION) == tip;
        }
        return true;
    }
}
