/*
 * Boots a Fabric server once for the whole class, calls tools through Game's JSON-RPC helper and
 * reads blocks back from the overworld. The tests cover building and undoing through chat, a
 * one-call build overlapping a session on a fresh BuildHost, and a refusal once the player loses
 * operator rights.
 */
package com.sydetor.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** On a server without the mod the tools build through chat commands, and read the server's answers. */
class ServerWithoutModTest {

    private static Launcher game;

    @BeforeAll
    static void boot() throws Exception {
        game = Game.boot("fabric", true);
    }

    @AfterAll
    static void quit() {
        game.run("quit");
    }

    private static String at(int x, int y, int z) {
        // Serializes the live state with BlockStates, so the tests compare the full text including
        // properties.
        return BlockStates.serialize(game.host().server().overworld().getBlockState(new BlockPos(x, y, z)));
    }

    @Test
    void toolsBuildUndoAndRunCommandsThroughChat() throws Exception {
        String fill = Game.tool("fill", "{\"min\":{\"x\":2,\"y\":-60,\"z\":2},\"max\":{\"x\":3,\"y\":-60,\"z\":3},"
                + "\"block\":\"minecraft:oak_fence\"}");
        assertTrue(fill.startsWith("Filled 4 blocks (solid): 4 changed."), fill);
        // The fence joins its neighbours to the east and south, since it sits at the north-west
        // corner of the 2 by 2 fill.
        assertEquals("minecraft:oak_fence[east=true,north=false,south=true,waterlogged=false,west=false]", at(2, -60, 2));
        assertTrue(Game.tool("undo", "{}").startsWith("Undid 1 build(s), restoring 4 blocks."));
        assertEquals("minecraft:air", at(2, -60, 2));
        assertEquals("Changed the block at 5, -60, 5",
                Game.tool("run_command", "{\"command\":\"/setblock 5 -60 5 minecraft:stone\"}"));
        assertEquals("minecraft:stone", at(5, -60, 5));
    }

    @Test
    void aSessionStartedWhileAOneCallBuildRunsStaysOpenAfterIt() throws Exception {
        BuildHost host = new BuildHost();
        CountDownLatch inside = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // The task blocks inside execute until release is counted down, so the session starts
        // while the one-call build is still running.
        CompletableFuture<Void> oneCall = CompletableFuture.runAsync(() -> host.execute("one call", target -> {
            inside.countDown();
            try {
                return release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }));
        assertTrue(inside.await(10, TimeUnit.SECONDS));
        host.startSession("a run", 100);
        release.countDown();
        oneCall.get(10, TimeUnit.SECONDS);
        // A placed count of 0 shows that the one-call build's end did not close the session
        // started during it.
        assertEquals(0, host.getPlacedCount(), "the run's session is open");
    }

    @Test
    void aPlayerWithoutRightsIsToldSo() throws Exception {
        // deop runs before the try, so the op in finally restores the rights for later tests even
        // when an assertion fails.
        game.run("deop");
        try {
            String refused = Game.tool("place_blocks", "{\"blocks\":[{\"x\":8,\"y\":-60,\"z\":8,\"block\":\"minecraft:stone\"}]}");
            assertEquals("ERROR: " + Messages.translate("multiplayer.noRights"), refused);
            assertEquals("minecraft:air", at(8, -60, 8));
        } finally {
            game.run("op");
        }
    }
}
