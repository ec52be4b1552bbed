/*
 * Checks that a matcher parsed from text compares the id and only the properties written in it
 * against a full block state.
 */
package com.sydetor.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BlockStatesTest {

    @Test
    void aMatcherChecksOnlyTheWrittenProperties() {
        BlockStates.BlockMatcher topStairs = BlockStates.parseMatcher("minecraft:oak_stairs[half=top]");
        // The namespace prefix still matches a state written without it, and only half=top is
        // kept, so facing and shape on the state do not matter.
        assertEquals(1, topStairs.properties().size());
        assertTrue(topStairs.matches(BlockStates.parseState("oak_stairs[facing=west,half=top,shape=outer_left]")));
        assertFalse(topStairs.matches(BlockStates.parseState("oak_stairs[half=bottom]")));
        assertFalse(topStairs.matches(BlockStates.parseState("spruce_stairs[half=top]")));
        assertTrue(BlockStates.parseMatcher("oak_stairs").matches(BlockStates.parseState("oak_stairs[half=top]")));
    }
}
