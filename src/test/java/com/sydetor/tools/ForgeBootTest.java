package com.sydetor.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** Forge finds the mod's @Mod class, and the game runs as a player plays it, from start to quit. */
class ForgeBootTest {

    @Test
    void theModLoadsBuildsFromChatAndStopsWithTheGame() throws Exception {
        Launcher game = Game.boot("forge", false);
        assertTrue(ToolServer.endpoint().isPresent());
        game.run("chat /setblock 3 -60 3 minecraft:oak_fence");
        game.run("wait 1");
        game.run("give minecraft:stick");
        game.run("attack 3 -61 7");
        game.run("wait 1");
        game.run("blocks 3 -60 3 3 -60 3");
        assertTrue(game.printed().contains("3 -60 3 minecraft:oak_fence[east=false,north=false,south=false,"
                + "waterlogged=false,west=false]"), game.printed().toString());
        assertEquals("3 -61 7", ToolServer.registry().getZone().getFirstCorner().map(c -> c.x() + " " + c.y() + " "
                + c.z()).orElse(""));
        game.run("quit");
        assertTrue(ToolServer.endpoint().isEmpty());
        assertEquals("[launcher] stopped", game.printed().get(game.printed().size() - 1));
    }
}
