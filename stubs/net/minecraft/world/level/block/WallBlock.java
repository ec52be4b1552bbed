// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.WallSide;

public class WallBlock extends Block {
    public static final EnumProperty<WallSide> NORTH = BlockStateProperties.NORTH_WALL;
    public static final EnumProperty<WallSide> EAST = BlockStateProperties.EAST_WALL;
    public static final EnumProperty<WallSide> SOUTH = BlockStateProperties.SOUTH_WALL;
    public static final EnumProperty<WallSide> WEST = BlockStateProperties.WEST_WALL;

    static final Map<Direction, EnumProperty<WallSide>> PROPERTY_BY_DIRECTION =
            Map.of(Direction.NORTH, NORTH, Direction.EAST, EAST, Direction.SOUTH, SOUTH, Direction.WEST, WEST);

    /**
     * Takes no argument, unlike the game's wall block, whose constructor takes the block's
     * properties.
     */
    WallBlock() {
        super(Set.of(Trait.PARTIAL), EAST, NORTH, SOUTH, BlockStateProperties.UP, BlockStateProperties.WATERLOGGED, WEST);
        // A lone wall shows its post.
        registerDefaultState(defaultBlockState().setValue(BlockStateProperties.UP, true));
    }
}
