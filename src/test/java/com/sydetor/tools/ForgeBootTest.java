package com.sydetor.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.Launcher;

/** Forge finds the mod's @Mod class, and the game runs as a player plays it, from start to quit. */
class ForgeBootTest {

    @Test
    void theModLoadsMarksAZoneWithTheWandAndStopsWithTheGame() throws Exception {
        // Boots a client (server false) through Forge. The tool server must be listening once boot
        // returns.
        Launcher game = Game.boot("forge", false);
        assertTrue(ToolServer.endpoint().isPresent());
        game.run("give minecraft:stick");
        game.run("attack 3 -61 7");
        game.run("wait 1");
        // The attacked block must become the zone's first corner. An unset corner reads as "" and
        // fails the comparison.
        assertEquals("3 -61 7", ToolServer.executor().getZone().getFirstCorner().map(c -> c.x() + " " + c.y() + " "
                + c.z()).orElse(""));
        game.run("quit");
        // Quitting must close the tool server, leaving no endpoint.
        assertTrue(ToolServer.endpoint().isEmpty());
    }
}
