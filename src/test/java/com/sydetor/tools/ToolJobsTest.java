/*
 * Boots a single-player Fabric game once for the whole class, calls each tool through Game.tool,
 * then reads the world back through at or parses the tool's JSON answer. Each test that builds
 * uses its own x range, so tests sharing the one world do not overlap. Expected values rest on the
 * world's flat ground: grass at y -61, with air from -60 up.
 */
package com.sydetor.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** Each tool the agent is offered, called over the tool server of a single player game, read back from the world. */
class ToolJobsTest {

    private static Launcher game;

    @BeforeAll
    static void boot() throws Exception {
        game = Game.boot("fabric", false);
    }

    @AfterAll
    static void quit() {
        game.run("quit");
    }

    /**
     * Serializes the live block state, so comparisons include properties such as snowy=false.
     */
    private static String at(int x, int y, int z) {
        ServerLevel level = game.host().server().overworld();
        return BlockStates.serialize(level.getBlockState(new BlockPos(x, y, z)));
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    void playerInfoDescribesThePlayerAndTheGround() throws Exception {
        JsonObject info = json(Game.tool("player_info", "{}"));
        assertEquals("Player", info.get("player").getAsString());
        // The player stands at y -60, one above the grass, and the world's floor is -64.
        assertEquals(-60, info.getAsJsonObject("position").get("y").getAsInt());
        assertEquals("minecraft:plains", info.get("biome").getAsString());
        assertEquals(-64, info.getAsJsonObject("world").get("min_y").getAsInt());
    }

    @Test
    void surveyTerrainReadsTheGroundHeights() throws Exception {
        JsonObject survey = json(Game.tool("survey_terrain",
                "{\"min\":{\"x\":-300,\"y\":0,\"z\":-8},\"max\":{\"x\":-292,\"y\":0,\"z\":8}}"));
        // The first height of the first row is the grass level, -61.
        assertEquals(-61, survey.getAsJsonArray("heights").get(0).getAsJsonArray().get(0).getAsInt());
        assertTrue(survey.getAsJsonObject("legend").toString().contains("grass_block"));
    }

    @Test
    void mapAreaDrawsTheGroundAndThePlayer() throws Exception {
        String map = Game.tool("map_area", "{\"center\":{\"x\":0,\"z\":0},\"radius\":16}");
        assertTrue(map.startsWith("Map of x"), map);
        assertTrue(map.contains("P = the player"), map);
    }

    @Test
    void locateFindsAPlacedStructureAndMissesAFarOne() throws Exception {
        JsonObject village = json(Game.tool("locate", "{\"structure\":\"village_plains\"}"));
        assertTrue(village.get("found").getAsBoolean());
        // The plains village is found at x 250 in this world, while a stronghold is not found.
        assertEquals(250, village.get("x").getAsInt());
        assertTrue(!json(Game.tool("locate", "{\"structure\":\"stronghold\"}")).get("found").getAsBoolean());
    }

    @Test
    void findBlockListsTheStatesOfAnId() throws Exception {
        JsonObject found = json(Game.tool("find_block", "{\"query\":\"oak stairs\"}"));
        assertEquals("minecraft:oak_stairs", found.get("block").getAsString());
        assertTrue(found.getAsJsonObject("properties").has("facing"));
    }

    @Test
    void fillAndInspectArea() throws Exception {
        String fill = Game.tool("fill", "{\"min\":{\"x\":20,\"y\":-60,\"z\":0},\"max\":{\"x\":22,\"y\":-58,\"z\":2},"
                + "\"block\":\"minecraft:stone\",\"mode\":\"hollow\"}");
        // A hollow 3x3x3 box is 27 blocks less its one centre, so 26 are placed, and the centre
        // (21,-59,1) stays air.
        assertTrue(fill.startsWith("Filled 26 blocks (hollow)"), fill);
        assertEquals("minecraft:stone", at(20, -60, 0));
        assertEquals("minecraft:air", at(21, -59, 1));
        JsonObject inspect = json(Game.tool("inspect_area",
                "{\"min\":{\"x\":20,\"y\":-60,\"z\":0},\"max\":{\"x\":22,\"y\":-58,\"z\":2}}"));
        // Stone, as the first palette entry, counts all 26 shell blocks.
        assertEquals(26, inspect.getAsJsonArray("palette").get(0).getAsJsonObject().get("count").getAsInt());
    }

    @Test
    void placeBlocksKeepsStateAndData() throws Exception {
        // The block text carries a state in brackets and block entity data in braces; the name's
        // quotes are escaped once for Java and once for JSON.
        Game.tool("place_blocks", "{\"blocks\":[{\"x\":30,\"y\":-60,\"z\":0,"
                + "\"block\":\"minecraft:chest[facing=east]{CustomName:'\\\"Box\\\"'}\"}]}");
        assertTrue(at(30, -60, 0).startsWith("minecraft:chest[facing=east"), at(30, -60, 0));
        // The custom name is looked for in what the blocks command prints, since at only gives the
        // block state.
        game.run("blocks 30 -60 0 30 -60 0");
        assertTrue(game.printed().stream().anyMatch(line -> line.contains("CustomName")), game.printed().toString());
    }

    @Test
    void shapeBuildsASphere() throws Exception {
        String shape = Game.tool("shape", "{\"kind\":\"sphere\",\"center\":{\"x\":40,\"y\":-55,\"z\":0},\"radius\":3,"
                + "\"block\":\"minecraft:glass\"}");
        assertTrue(shape.startsWith("Built a sphere of"), shape);
        assertEquals("minecraft:glass", at(40, -55, 0));
    }

    @Test
    void replaceSwapsOneBlockForAnother() throws Exception {
        Game.tool("fill", "{\"min\":{\"x\":50,\"y\":-60,\"z\":0},\"max\":{\"x\":51,\"y\":-60,\"z\":1},"
                + "\"block\":\"minecraft:cobblestone\"}");
        // The region reaches down to y -61, so the grass under the cobblestone is scanned but
        // kept; only the 4 blocks matching from are replaced.
        String replace = Game.tool("replace", "{\"min\":{\"x\":50,\"y\":-61,\"z\":0},\"max\":{\"x\":51,\"y\":-60,\"z\":1},"
                + "\"from\":\"minecraft:cobblestone\",\"to\":\"minecraft:oak_planks\"}");
        assertTrue(replace.startsWith("Replaced 4 blocks"), replace);
        assertEquals("minecraft:oak_planks", at(51, -60, 1));
        assertEquals("minecraft:grass_block[snowy=false]", at(51, -61, 1));
    }

    @Test
    void cloneTurnsTheCopy() throws Exception {
        Game.tool("place_blocks", "{\"blocks\":[{\"x\":60,\"y\":-60,\"z\":0,\"block\":\"minecraft:oak_stairs[facing=north]\"},"
                + "{\"x\":61,\"y\":-60,\"z\":0,\"block\":\"minecraft:stone\"}]}");
        String clone = Game.tool("clone", "{\"source_min\":{\"x\":60,\"y\":-60,\"z\":0},\"source_max\":{\"x\":61,\"y\":-60,"
                + "\"z\":0},\"target\":{\"x\":60,\"y\":-60,\"z\":5},\"rotation\":1}");
        assertTrue(clone.startsWith("Cloned 2 blocks"), clone);
        assertTrue(at(60, -60, 5).startsWith("minecraft:oak_stairs[facing=east"), at(60, -60, 5));
        assertEquals("minecraft:stone", at(60, -60, 6));
    }

    @Test
    void flattenLevelsTheGround() throws Exception {
        // The y in min and max is 0, yet all 9 columns of the 3x3 area are levelled to a top at
        // -59, one above the grass, with dirt put under the new grass.
        String flatten = Game.tool("flatten", "{\"min\":{\"x\":70,\"y\":0,\"z\":0},\"max\":{\"x\":72,\"y\":0,\"z\":2},\"y\":-59}");
        assertTrue(flatten.startsWith("Flattened 9 columns to y=-59"), flatten);
        assertTrue(at(71, -59, 1).startsWith("minecraft:grass_block"));
        assertEquals("minecraft:dirt", at(71, -60, 1));
    }

    @Test
    void roofStairsAndArch() throws Exception {
        String roof = Game.tool("roof", "{\"min\":{\"x\":80,\"y\":-56,\"z\":0},\"max\":{\"x\":84,\"y\":-56,\"z\":4},"
                + "\"stairs\":\"minecraft:oak_stairs\"}");
        assertTrue(roof.startsWith("Built a gable roof"), roof);
        String stairs = Game.tool("stairs", "{\"block\":\"minecraft:stone_brick_stairs\",\"from\":{\"x\":90,\"y\":-60,\"z\":0},"
                + "\"direction\":\"north\",\"steps\":4}");
        assertTrue(stairs.startsWith("Built a straight staircase of 4 steps"), stairs);
        // The first step sits at the start position and faces the direction of travel, north.
        assertTrue(at(90, -60, 0).startsWith("minecraft:stone_brick_stairs[facing=north"), at(90, -60, 0));
        String arch = Game.tool("arch", "{\"from\":{\"x\":100,\"y\":-60,\"z\":0},\"to\":{\"x\":106,\"y\":-60,\"z\":0},"
                + "\"block\":\"minecraft:stone_bricks\"}");
        assertTrue(arch.startsWith("Built a round arch over a"), arch);
    }

    @Test
    void treeGrowsLogsAndLeaves() throws Exception {
        // at takes a list of positions; the trunk starts at the given y, -60, just above the
        // grass.
        String tree = Game.tool("tree", "{\"species\":\"oak\",\"at\":[{\"x\":120,\"y\":-60,\"z\":0}],\"height\":6}");
        assertTrue(tree.startsWith("Grew 1 oak tree"), tree);
        assertTrue(at(120, -60, 0).startsWith("minecraft:oak_log"), at(120, -60, 0));
    }

    @Test
    void scatterPlantsFlowersOnTheGround() throws Exception {
        // With density 1, a poppy is expected on ground level -60 at the middle column checked,
        // inside a box from y -61 to -59.
        String scatter = Game.tool("scatter", "{\"min\":{\"x\":130,\"y\":-61,\"z\":0},\"max\":{\"x\":139,\"y\":-59,\"z\":9},"
                + "\"palette\":{\"blocks\":[{\"block\":\"minecraft:poppy\"}]},\"density\":1}");
        assertTrue(scatter.startsWith("Scattered"), scatter);
        assertEquals("minecraft:poppy", at(135, -60, 5));
    }

    @Test
    void batchRunsItsStepsFromTheOrigin() throws Exception {
        // Step coordinates are relative to origin, so the fill from 0 to 1 lands at x 150 to 151
        // and the torch at y 1 lands at -59; each result line is numbered with its tool.
        String batch = Game.tool("batch", "{\"origin\":{\"x\":150,\"y\":-60,\"z\":0},\"steps\":["
                + "{\"tool\":\"fill\",\"args\":{\"min\":{\"x\":0,\"y\":0,\"z\":0},\"max\":{\"x\":1,\"y\":0,\"z\":0},"
                + "\"block\":\"minecraft:bricks\"}},"
                + "{\"tool\":\"place_blocks\",\"args\":{\"blocks\":[{\"x\":0,\"y\":1,\"z\":0,\"block\":\"minecraft:torch\"}]}}]}");
        assertTrue(batch.startsWith("1. fill: "), batch);
        assertEquals("minecraft:bricks", at(151, -60, 0));
        assertEquals("minecraft:torch", at(150, -59, 0));
    }

    @Test
    void runCommandAnswersWithTheGamesText() throws Exception {
        assertEquals("Changed the block at 160, -60, 0",
                Game.tool("run_command", "{\"command\":\"/setblock 160 -60 0 minecraft:gold_block\"}"));
        // A leading slash is optional; an unknown block makes the tool fail with the game's own
        // error text after "ERROR: ".
        assertTrue(Game.tool("run_command", "{\"command\":\"setblock 160 -60 0 minecraft:nope\"}")
                .startsWith("ERROR: Command failed: Unknown block type"));
    }

    @Test
    void undoRestoresTheBlocks() throws Exception {
        Game.tool("fill", "{\"min\":{\"x\":170,\"y\":-61,\"z\":0},\"max\":{\"x\":171,\"y\":-61,\"z\":0},"
                + "\"block\":\"minecraft:diamond_block\"}");
        assertEquals("minecraft:diamond_block", at(170, -61, 0));
        String undo = Game.tool("undo", "{}");
        assertTrue(undo.startsWith("Undid 1 build(s), restoring 2 blocks."), undo);
        // Undo brings back the grass under the diamond blocks with its exact state, snowy=false.
        assertEquals("minecraft:grass_block[snowy=false]", at(170, -61, 0));
    }
}
