// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** Fences, and glass panes and iron bars (the "pane" kind); each connects to its own kind (Block.updateFromNeighbourShapes). */
public class CrossCollisionBlock extends Block {
    /** The four horizontal entries of {@link PipeBlock#PROPERTY_BY_DIRECTION} (the same property objects). */
    public static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION;

    static {
        Map<Direction, BooleanProperty> map = new EnumMap<>(Direction.class);
        for (Direction direction : new Direction[]{Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            map.put(direction, PipeBlock.PROPERTY_BY_DIRECTION.get(direction));
        }
        PROPERTY_BY_DIRECTION = Collections.unmodifiableMap(map);
    }

    /**
     * The game has no such flag: fences are FenceBlock and panes IronBarsBlock.
     */
    final boolean pane;

    CrossCollisionBlock(boolean pane) {
        super(Set.of(Trait.PARTIAL), BlockStateProperties.EAST, BlockStateProperties.NORTH, BlockStateProperties.SOUTH,
                BlockStateProperties.WATERLOGGED, BlockStateProperties.WEST);
        this.pane = pane;
    }
}
