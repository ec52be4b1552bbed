package com.sydetor.tools;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Block classification by how freely a build may replace a block.
 */
final class BlockReplaceRules {

    private BlockReplaceRules() {
    }

    /**
     * Blocks a build may overwrite: anything vanilla lets a placed block
     * replace, plus what trees may replace, flowers and saplings. Never air,
     * fluids or leaves.
     */
    static boolean isReplaceable(BlockState state) {
        // Leaves are excluded here even though trees may replace them, so a build never overwrites
        // leaves. Waterlogged blocks are never replaceable.
        if (state.isAir() || !state.getFluidState().isEmpty() || state.is(BlockTags.LEAVES)) {
            return false;
        }
        return state.canBeReplaced()
            || state.is(BlockTags.REPLACEABLE_BY_TREES)
            || state.is(BlockTags.FLOWERS)
            || state.is(BlockTags.SAPLINGS);
    }

    /** Passable: air, leaves holding no fluid, and replaceable blocks. */
    static boolean isPassable(BlockState state) {
        // Leaves are passable only when dry. Waterlogged leaves fail both this test and
        // isReplaceable.
        return state.isAir()
            || (state.getFluidState().isEmpty() && state.is(BlockTags.LEAVES))
            || isReplaceable(state);
    }

    /**
     * Whether something may be built into this cell: air, or a replaceable block
     * that is neither half of a double block nor snow.
     */
    static boolean isPlaceableFreeSpace(BlockState state) {
        // Half of a door or tall plant is refused because replacing one half would leave the
        // other. Snow layers are refused although they count as replaceable.
        return state.isAir()
            || (isReplaceable(state)
            && !state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
            && !state.is(Blocks.SNOW));
    }
}
