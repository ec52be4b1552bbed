package com.sydetor.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BlockStatesTest {

    @Test
    void parsesStateAndBlockDataAndSerializesBackToTheSameState() {
        String data = "{Items:[{id:\"minecraft:diamond\"}],CustomName:'{\"text\":\"}\"}'}";
        BlockStates.ParsedBlock chest = BlockStates.parseWithNbt("chest[facing=east,waterlogged=true]" + data);
        assertEquals("minecraft:chest[facing=east,type=single,waterlogged=true]",
                BlockStates.serialize(chest.blockState()));
        assertEquals(data, chest.nbt().toString());
        assertSame(chest.blockState(), BlockStates.parseState(BlockStates.serialize(chest.blockState())));

        BlockStates.ParsedBlock stone = BlockStates.parseWithNbt("minecraft:stone");
        assertEquals("minecraft:stone", BlockStates.serialize(stone.blockState()));
        assertNull(stone.nbt());
    }

    @Test
    void aMatcherChecksOnlyTheWrittenProperties() {
        BlockStates.BlockMatcher topStairs = BlockStates.parseMatcher("minecraft:oak_stairs[half=top]");
        assertEquals(1, topStairs.properties().size());
        assertTrue(topStairs.matches(BlockStates.parseState("oak_stairs[facing=west,half=top,shape=outer_left]")));
        assertFalse(topStairs.matches(BlockStates.parseState("oak_stairs[half=bottom]")));
        assertFalse(topStairs.matches(BlockStates.parseState("spruce_stairs[half=top]")));
        assertTrue(BlockStates.parseMatcher("oak_stairs").matches(BlockStates.parseState("oak_stairs[half=top]")));
    }

    @Test
    void invalidBlocksAreRefusedWithTheGamesMessage() {
        assertEquals("Invalid block 'oak_stairs[facing=up]': Block minecraft:oak_stairs does not accept 'up' for facing"
                + " property", assertThrows(BuildException.class,
                        () -> BlockStates.parseState("oak_stairs[facing=up]")).getMessage());
        assertEquals("Invalid block 'oak_stairs[color=red]': Block minecraft:oak_stairs does not have property 'color'",
                assertThrows(BuildException.class, () -> BlockStates.parseState("oak_stairs[color=red]")).getMessage());
        assertEquals("Invalid block 'minecraft:foo': Unknown block type 'minecraft:foo'",
                assertThrows(BuildException.class, () -> BlockStates.parseState("minecraft:foo")).getMessage());
    }
}
