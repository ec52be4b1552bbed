/*
 * Wraps the server's structure and biome search as a tool. It takes exactly one name, resolves it
 * to a namespaced id and searches around the player's block position, and it works only when the
 * player context offers a ServerLevel. Structures are looked up by id or, failing that, by
 * structure tag within a chunk radius; biomes are found through findClosestBiome3d within a block
 * radius. The JSON answer carries a found flag, the coordinates and a direction from the player,
 * or a note when nothing was found.
 */
package com.sydetor.tools;

import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Pair;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * The /locate command turned into a tool: structures and biomes the server itself already knows. Never
 * generates anything - the search radius is bounded, and structures are only answered if the world already
 * has them.
 */
final class LocateTool extends AbstractTool {
    /**
     * The structure radius is given in chunks and the biome radius in blocks; the not-found note
     * multiplies the chunks by 16 to state blocks.
     */
    static final int SEARCH_RADIUS_CHUNKS = 64;       // 1024 blocks
    static final int BIOME_SEARCH_RADIUS_BLOCKS = 1600;

    LocateTool(WorldQuery context) {
        super(
                context,
                "locate",
                "Finds the nearest structure or biome around the player and gives its coordinates and how far"
                        + " and in which direction it is, like the /locate command: use it for 'next to the village',"
                        + " 'near the desert temple', 'in the forest', before map_area. Give 'structure' (village,"
                        + " mineshaft, shipwreck, ocean_ruin, stronghold, desert_pyramid, jungle_temple, swamp_hut,"
                        + " igloo, pillager_outpost, mansion, ocean_monument, ancient_city, trail_ruins,"
                        + " trial_chambers... a minecraft id with or without the namespace) or 'biome' (plains,"
                        + " forest, desert, taiga, savanna, jungle, swamp, snowy_plains, cherry_grove, ocean... also"
                        + " an id). Structures are searched up to 1024 blocks away, biomes up to 1600. Only worlds"
                        + " that already have the structure answer; it never builds anything.",
                """
                        {"type":"object","properties":{\
                        "structure":{"type":"string"},\
                        "biome":{"type":"string"}}}""");
    }

    @Override
    protected String run(JsonObject args) {
        String structureName = ToolArgs.getStringOrDefault(args, "structure", "").strip();
        String biomeName = ToolArgs.getStringOrDefault(args, "biome", "").strip();
        // Equal emptiness means both names were given or neither was, and either case is refused.
        if (structureName.isEmpty() == biomeName.isEmpty()) {
            throw new BuildException("Give exactly one of 'structure' or 'biome'.");
        }
        PlayerContext player = context.createContext();
        // Without a ServerLevel the call fails here, with advice to use map_area instead.
        ServerLevel level = player.getServerLevel()
                .orElseThrow(() -> new BuildException(
                        "locate needs the game's own server: it is not available on a server the mod is not installed on. Use map_area, or ask the player where it is."));
        BlockPos origin = player.getBlockPosition();

        // null means the search came up empty, which the agent is told plainly rather than given bad coordinates.
        BlockPos found;
        JsonObject result = new JsonObject();
        if (!structureName.isEmpty()) {
            Identifier id = toIdentifier(structureName);
            result.addProperty("structure", id.toString());
            found = findStructure(level, id, origin);
        } else {
            Identifier id = toIdentifier(biomeName);
            result.addProperty("biome", id.toString());
            ResourceKey<Biome> biome = ResourceKey.create(Registries.BIOME, id);
            // The biome must exist in the registry before searching, so an unknown name gets its
            // own error instead of a not-found answer.
            if (level.registryAccess().lookupOrThrow(Registries.BIOME).get(biome).isEmpty()) {
                throw new BuildException("There is no biome '" + id + "' in this version of Minecraft.");
            }
            // The search looks up to 1600 blocks away, sampling every 32 blocks horizontally and
            // every 64 vertically; a null result means no match.
            Pair<BlockPos, ?> hit = level.findClosestBiome3d(
                    holder -> holder.is(biome), origin, BIOME_SEARCH_RADIUS_BLOCKS, 32, 64);
            found = hit == null ? null : hit.getFirst();
        }

        // The radius quoted depends on which search ran: 1600 for a biome, or 64 times 16 = 1024
        // for a structure.
        if (found == null) {
            result.addProperty("found", false);
            result.addProperty(
                    "note",
                    "None within " + (structureName.isEmpty()
                                    ? BIOME_SEARCH_RADIUS_BLOCKS
                                    : (SEARCH_RADIUS_CHUNKS * 16)) + " blocks (or this world has none of it). Do not invent coordinates: ask the player, or build where they are looking.");
            return result.toString();
        }
        result.addProperty("found", true);
        result.addProperty("x", found.getX());
        result.addProperty("z", found.getZ());
        // Only biome hits carry a y; structure hits give x and z alone.
        if (!biomeName.isEmpty()) {
            result.addProperty("y", found.getY());
        }
        // The offsets run from the player to the hit; for example, a hit at x 300, z -200 seen
        // from x 100, z 0 gives 200 and -200.
        result.addProperty(
                "from_player", Heading.describeDistance(found.getX() - origin.getX(), found.getZ() - origin.getZ()));
        result.addProperty(
                "note",
                "Only loaded ground can be mapped or built on: map_area shows it, and builds may reach "
                        + BlockDistance.buildReach()
                        + " blocks from the player.");
        return result.toString();
    }

    /**
     * Lower-cases the text, turns spaces into underscores and adds the minecraft namespace when
     * none is given, so 'Desert Pyramid' becomes minecraft:desert_pyramid. Text that still does
     * not parse as an id is refused.
     */
    private static Identifier toIdentifier(String text) {
        String normalized = text.toLowerCase(Locale.ROOT).replace(' ', '_');
        Identifier id = Identifier.tryParse(normalized.contains(":") ? normalized : "minecraft:" + normalized);
        if (id == null) {
            throw new BuildException("'" + text + "' is not a valid name.");
        }
        return id;
    }

    /**
     * Tries the id as one registered structure first, searching with a one-element holder set. If
     * none exists it tries a structure tag with that id, and if neither exists it throws with
     * example names. Returns null when a search finds nothing.
     */
    private static BlockPos findStructure(ServerLevel level, Identifier id, BlockPos origin) {
        var structures = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        // The id names a single structure, or else a structure tag.
        var single = structures.get(ResourceKey.create(Registries.STRUCTURE, id));
        if (single.isPresent()) {
            var set = HolderSet.direct(single.get());
            Pair<BlockPos, Holder<Structure>> nearest = level.getChunkSource().getGenerator().findNearestMapStructure(level, set, origin, SEARCH_RADIUS_CHUNKS, false);
            return nearest == null ? null : nearest.getFirst();
        }
        var tag = TagKey.create(Registries.STRUCTURE, id);
        if (structures.get(tag).isPresent()) {
            return level.findNearestMapStructure(tag, origin, SEARCH_RADIUS_CHUNKS, false);
        }
        throw new BuildException("There is no structure '" + id
                + "' in this version of Minecraft (try village, mineshaft, desert_pyramid, pillager_outpost, mansion, ocean_monument, ancient_city, stronghold...).");
    }
}
