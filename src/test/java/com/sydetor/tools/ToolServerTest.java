/*
 * Boots a single-player NeoForge game once for the whole class and tests the tool server it
 * starts. The first test walks through the handshake, the ordered tool list and the HTTP refusals.
 * The second marks a zone with the stick and checks that edits and commands are held to it. The
 * third checks that a build over the block limit changes nothing.
 */
package com.sydetor.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** The single player tool server as the mod starts it: its endpoint, and the refusals every edit rests on. */
class ToolServerTest {

    private static Launcher game;

    @BeforeAll
    static void boot() throws Exception {
        game = Game.boot("neoforge", false);
    }

    @AfterAll
    static void quit() {
        game.run("quit");
    }

    @Test
    void theEndpointAnswersOnlyItsOwnClient() throws Exception {
        // initialize echoes the requested protocol version back and names the server sydetor.
        JsonObject init = Game.rpc("initialize", "{\"protocolVersion\":\"2025-03-26\"}").getAsJsonObject("result");
        assertEquals("2025-03-26", init.get("protocolVersion").getAsString());
        assertEquals("sydetor", init.getAsJsonObject("serverInfo").get("name").getAsString());
        JsonArray tools = Game.rpc("tools/list", "{}").getAsJsonObject("result").getAsJsonArray("tools");
        List<String> names = new ArrayList<>();
        tools.forEach(tool -> names.add(tool.getAsJsonObject().get("name").getAsString()));
        // The order of the tools is checked too, not just their names.
        assertEquals(List.of("player_info", "survey_terrain", "map_area", "locate", "find_block", "inspect_area", "fill",
                "place_blocks", "shape", "replace", "clone", "flatten", "roof", "stairs", "arch", "tree", "scatter",
                "batch", "run_command", "undo"), names);

        Link link = ToolServer.endpoint().orElseThrow();
        HttpClient http = HttpClient.newHttpClient();
        // A ping request is built once and copied, so each send can add its own headers to the
        // same base.
        HttpRequest.Builder call = HttpRequest.newBuilder(URI.create(link.uri().toString()))
                .POST(HttpRequest.BodyPublishers.ofString("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"ping\"}"));
        // A wrong bearer token gives 401, and the right token with a foreign Origin header still
        // gives 403, so both checks apply.
        assertEquals(401, http.send(call.copy().header("Authorization", "Bearer wrong").build(),
                HttpResponse.BodyHandlers.ofString()).statusCode());
        assertEquals(403, http.send(call.copy().header("Authorization", "Bearer " + link.token())
                .header("Origin", "http://example.invalid").build(), HttpResponse.BodyHandlers.ofString()).statusCode());
    }

    @Test
    void theWandsZoneKeepsEveryEditInside() throws Exception {
        game.run("give minecraft:stick");
        // attack and use with the stick mark the two corners, from (0,-61,5) to (4,-58,9), and
        // wait 1 lets them take effect before the zone is checked.
        game.run("attack 0 -61 5");
        game.run("use 4 -58 9");
        game.run("wait 1");
        assertTrue(ToolServer.currentZone().isPresent());
        // x from 3 to 6 reaches past the zone's upper x of 4, so the fill is refused; (3,-60,8),
        // though inside the zone, stays air, so no part of the fill is placed.
        String outside = Game.tool("fill", "{\"min\":{\"x\":3,\"y\":-60,\"z\":8},\"max\":{\"x\":6,\"y\":-60,\"z\":8},"
                + "\"block\":\"minecraft:stone\"}");
        assertTrue(outside.contains("is outside the zone the player selected"), outside);
        assertTrue(Game.tool("run_command", "{\"command\":\"say hi\"}").startsWith("ERROR: run_command is disabled"));
        assertEquals("minecraft:air", BlockStates.serialize(game.host().server().overworld()
                .getBlockState(new BlockPos(3, -60, 8))));
        // Clears the zone so later tests in the shared game are not held to it.
        ToolServer.executor().getZone().clear();
    }

    @Test
    void aBuildOverTheBlockLimitChangesNothing() throws Exception {
        // From -60 to -11 spans 50 blocks on each axis, and 50x50x50 = 125000 blocks exceeds the
        // limit, so a block in the middle of the box stays air.
        String tooMany = Game.tool("fill", "{\"min\":{\"x\":-60,\"y\":-60,\"z\":-60},\"max\":{\"x\":-11,\"y\":-11,\"z\":-11},"
                + "\"block\":\"minecraft:stone\"}");
        assertTrue(tooMany.startsWith("ERROR: Limit exceeded: 125000 blocks requested"), tooMany);
        assertEquals("minecraft:air", BlockStates.serialize(game.host().server().overworld()
                .getBlockState(new BlockPos(-30, -30, -30))));
    }
}
