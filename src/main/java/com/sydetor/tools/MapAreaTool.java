/*
 * Renders a top-down text map of the loaded ground around the player or around a given centre. run
 * validates the radius and picks a whole number of blocks per cell so that no side exceeds
 * MAX_CELLS. Then, inside a "map" session, it samples one column per cell and turns the top
 * motion-blocking block into a character through classifyBlock. Landmarks, the block in the
 * crosshair and the player are added as markers. MapRenderer draws the grid, edge coordinates,
 * markers and legend, and run appends the map's centre.
 */
package com.sydetor.tools;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Draws the surroundings as a map of text. One character per cell, viewed from
 * above with north up and east to the right.
 */
final class MapAreaTool extends AbstractTool {

    /**
     * With the default, the map is 128 blocks across: (128 + 79) / 80 = 2 blocks per cell, giving
     * 64 cells per side.
     */
    static final int DEFAULT_RADIUS = 64;

    /**
     * At the maximum, 320 blocks per side give (320 + 79) / 80 = 4 blocks per cell, exactly 80
     * cells.
     */
    static final int MAX_RADIUS = 160;

    /** Most cells per side of the map. */
    static final int MAX_CELLS = 80;

    /**
     * LinkedHashMap keeps insertion order, so the legend lists symbols in the order below. Each
     * run hands the renderer a copy, so changes made to that copy never reach this shared map.
     */
    private static final Map<Character, String> LEGEND = new LinkedHashMap<>();

    static {
        LEGEND.put('~', "water");
        LEGEND.put('L', "lava");
        LEGEND.put('n', "snow or ice");
        LEGEND.put('s', "sand");
        LEGEND.put('g', "grass or soil");
        LEGEND.put('S', "stone, gravel or ore");
        LEGEND.put('T', "trees");
        LEGEND.put('=', "path");
        LEGEND.put('B', "built or unusual blocks (planks, bricks, glass, wool, concrete...)");
        LEGEND.put('.', "not loaded");
    }

    /**
     * The schema requires both x and z whenever center is given; a missing radius falls back to
     * DEFAULT_RADIUS.
     */
    MapAreaTool(WorldQuery worldQuery) {
        super(worldQuery, "map_area",
            "A top-down map of the surroundings as text, to find places before building: "
                + "one character per cell (water, lava, snow, sand, grass, stone, trees, "
                + "paths, and 'B' for anything built), north up and east to the right, "
                + "with coordinates along the edges and these marked on it: P the player, "
                + "X the block they look at, @ the world's spawn, H their bed, D where "
                + "they died, 1-5 their latest builds. Use it when the player says 'over "
                + "there', 'next to the village', 'by the lake', 'where the tower is' or "
                + "'between the two hills', and to choose a site. By default it covers 64 "
                + "blocks around the player; radius goes up to 160 (each cell then covers "
                + "several blocks). Only loaded ground is shown ('.' is not loaded).",
            """
                {"type":"object","properties":{\
                "center":{"type":"object","description":"Default: the player.",\
                "properties":{"x":{"type":"integer"},"z":{"type":"integer"}},\
                "required":["x","z"]},\
                "radius":{"type":"integer",\
                "description":"Blocks from the centre to each edge (default 64, max 160)."}}}""");
    }

    @Override
    protected String run(JsonObject args) {
        PlayerContext player = context.createContext();
        LevelReader reader = player.getLevel();
        BlockPos playerPos = player.getBlockPosition();

        int centerX = playerPos.getX();
        int centerZ = playerPos.getZ();
        // A null center is treated like a missing one, and the map stays centred on the player.
        if (args.has("center") && !args.get("center").isJsonNull()) {
            JsonObject center = ToolArgs.getObject(args, "center");
            centerX = ToolArgs.getInt(center, "x", "center.x");
            centerZ = ToolArgs.getInt(center, "z", "center.z");
        }
        int radius = ToolArgs.getIntOrDefault(args, "radius", DEFAULT_RADIUS);
        // The lower bound of 8 is enforced only here; the schema does not state it.
        if (radius < 8 || radius > MAX_RADIUS) {
            throw new BuildException("radius must be between 8 and " + MAX_RADIUS + ".");
        }

        // Each cell covers a whole number of blocks.
        int blocksPerCell = Math.max(1, (2 * radius + MAX_CELLS - 1) / MAX_CELLS);
        // cells is the ceiling of 2 * radius / blocksPerCell. For radius 100: blocksPerCell = (200
        // + 79) / 80 = 3 and cells = (200 + 2) / 3 = 67, so the map spans 201 blocks starting at
        // centre - 100. For radius 8: 1 block per cell and 16 cells.
        int cells = (2 * radius + blocksPerCell - 1) / blocksPerCell;
        int minX = centerX - radius;
        int minZ = centerZ - radius;
        // centerX and centerZ are reassigned above, so the lambda needs these effectively final
        // copies.
        final int mapCenterX = centerX;
        final int mapCenterZ = centerZ;

        return context.execute("map", session -> {
            // A read of exactly cells * blocksPerCell blocks per side from (minX, minZ), at the
            // world's bottom Y; unloaded chunks are not refused, their cells show as '.'.
            session.countUnloadedChunks(Cuboid.of(new GridOffset(minX, reader.getMinY(), minZ),
                new GridOffset(minX + cells * blocksPerCell - 1, reader.getMinY(),
                    minZ + cells * blocksPerCell - 1)));
            // Indexed [row][col]: rows run with z (north at the top) and columns run with x (east
            // to the right).
            char[][] map = new char[cells][cells];
            for (int row = 0; row < cells; row++) {
                for (int col = 0; col < cells; col++) {
                    // Only the middle column of each cell is sampled, with no averaging. With 3
                    // blocks per cell the offset is 1, so the cell covering x 10-12 is read at x
                    // 11.
                    int cellX = minX + col * blocksPerCell + blocksPerCell / 2;
                    int cellZ = minZ + row * blocksPerCell + blocksPerCell / 2;
                    map[row][col] = surfaceCharAt(reader, cellX, cellZ);
                }
            }

            List<MapRenderer.MapMarker> markers = new ArrayList<>();
            // These are the same landmarks player_info reports under "places".
            for (LandmarkReport.Landmark landmark : LandmarkReport.collectLandmarks(context, player)) {
                markers.add(
                    new MapRenderer.MapMarker(landmark.getX(), landmark.getZ(), landmark.getSymbol(), landmark.getName()));
            }
            HitResult hit = player.pickTarget(BlockDistance.buildReach(), true);
            // The X marker is added only when the crosshair rests on a block within build reach.
            if (hit.getType() == HitResult.Type.BLOCK && hit instanceof BlockHitResult blockHit) {
                markers.add(new MapRenderer.MapMarker(blockHit.getBlockPos().getX(), blockHit.getBlockPos().getZ(), 'X',
                    "the block the player looks at"));
            }
            markers.add(new MapRenderer.MapMarker(playerPos.getX(), playerPos.getZ(), 'P',
                "the player, facing " + Heading.fromYaw(player.getYaw()).name()));

            // MapRenderer receives the left and top world coordinates and blocksPerCell so that it
            // can label the edges in world coordinates.
            String rendered = MapRenderer.render(map, minX, minZ, blocksPerCell, markers, new LinkedHashMap<>(LEGEND));
            return rendered + "\nCentre of this map: x " + mapCenterX + ", z " + mapCenterZ
                + ". The ground height of any spot comes from survey_terrain.";
        });
    }

    /**
     * The map character for the top block of a column: '.' where the chunk is
     * not loaded or the column holds nothing above the world's bottom.
     */
    private static char surfaceCharAt(LevelReader reader, int x, int z) {
        // floorDiv gives the correct chunk for negative coordinates: x = -1 lies in chunk -1,
        // whereas integer division would give 0.
        if (!reader.hasChunk(Math.floorDiv(x, 16), Math.floorDiv(z, 16))) {
            return '.';
        }
        // The MOTION_BLOCKING heightmap counts fluids and leaves, so lakes show as water and tree
        // canopies show as 'T' rather than the ground beneath them.
        int groundY = reader.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) - 1;
        // In an empty column the heightmap returns the world's bottom, so groundY lands one below
        // it.
        if (groundY < reader.getMinY()) {
            return '.';
        }
        return classifyBlock(reader.getBlockState(new BlockPos(x, groundY, z)));
    }

    /** Material as seen from above: what a player calls the thing on the ground. */
    static char classifyBlock(BlockState state) {
        // Fluid is tested first, so a waterlogged block shows as '~'. Any fluid that is not lava
        // also maps to '~'.
        if (!state.getFluidState().isEmpty()) {
            return state.getFluidState().is(FluidTags.LAVA) ? 'L' : '~';
        }
        // Only the registry path is used, with no namespace, so blocks from any namespace whose
        // path matches a test below get the same character.
        String path = BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath();
        // The tests run in order and the first match wins. Logs, leaves and mushroom blocks are
        // checked before the substring tests, and the "sand" test comes before the stone list, so
        // sandstone maps to 's'.
        if (state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES) || path.endsWith("_mushroom_block")) {
            return 'T';
        }
        if (path.equals("dirt_path")) {
            return '=';
        }
        if (path.contains("snow") || path.contains("ice")) {
            return 'n';
        }
        if (path.contains("sand")) {
            return 's';
        }
        // These are exact matches only, so a variant such as "mud_bricks" falls through to 'B'.
        if (path.equals("grass_block") || path.equals("dirt") || path.equals("coarse_dirt")
            || path.equals("podzol") || path.equals("mycelium") || path.equals("rooted_dirt")
            || path.equals("moss_block") || path.equals("mud") || path.equals("clay")
            || path.equals("farmland")) {
            return 'g';
        }
        // The substring tests cover families: "_ore" matches "iron_ore", and "terracotta" matches
        // every coloured and glazed terracotta.
        if (path.equals("stone") || path.equals("cobblestone") || path.equals("gravel")
            || path.equals("andesite") || path.equals("diorite") || path.equals("granite")
            || path.equals("tuff") || path.equals("calcite") || path.equals("bedrock")
            || path.contains("deepslate") || path.contains("_ore") || path.contains("terracotta")
            || path.equals("netherrack") || path.equals("end_stone") || path.contains("basalt")
            || path.equals("blackstone") || path.equals("dripstone_block") || path.equals("obsidian")
            || path.equals("magma_block")) {
            return 'S';
        }
        return 'B'; // built or unusual blocks
    }
}
