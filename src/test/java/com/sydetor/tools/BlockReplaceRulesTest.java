/*
 * Checks BlockReplaceRules on states parsed by BlockStates.parseState, for three questions: what
 * is replaceable, what is passable, and what counts as free space to place in.
 */
package com.sydetor.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BlockReplaceRulesTest {

    /**
     * Parses the text into a state first, so a bare id such as "snow" and one with properties such
     * as "snow[layers=2]" give different answers.
     */
    private static boolean replaceable(String block) {
        return BlockReplaceRules.isReplaceable(BlockStates.parseState(block));
    }

    @Test
    void plantsGiveWayButNotLeavesFluidsSolidBlocksOrHalvesOfTallPlants() {
        assertTrue(replaceable("short_grass"));
        assertTrue(replaceable("poppy"));
        assertTrue(replaceable("oak_sapling"));
        assertTrue(replaceable("snow"));
        // One snow layer gives way but two layers do not, so the rule depends on the layers
        // property and not only on the id.
        assertFalse(replaceable("snow[layers=2]"));
        assertFalse(replaceable("oak_leaves"));
        assertFalse(replaceable("water"));
        assertFalse(replaceable("glow_lichen[waterlogged=true]"));
        assertFalse(replaceable("stone"));

        assertTrue(BlockReplaceRules.isPassable(BlockStates.parseState("oak_leaves")));
        assertFalse(BlockReplaceRules.isPassable(BlockStates.parseState("oak_leaves[waterlogged=true]")));

        assertTrue(BlockReplaceRules.isPlaceableFreeSpace(BlockStates.parseState("air")));
        assertTrue(BlockReplaceRules.isPlaceableFreeSpace(BlockStates.parseState("short_grass")));
        // The upper half of a tall plant is not free space, though short grass is.
        assertFalse(BlockReplaceRules.isPlaceableFreeSpace(BlockStates.parseState("tall_grass[half=upper]")));
        assertFalse(BlockReplaceRules.isPlaceableFreeSpace(BlockStates.parseState("snow")));
    }
}
