/*
 * Answers a block lookup by listing every registered block id and ranking them against the query
 * with FuzzyMatcher, returning the best ones as JSON. When the query, normalised into an id, names
 * a registered block, the answer also carries that block's properties, their allowed values and
 * its default state.
 */
package com.sydetor.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Resolves loose block names to real ids via suggestions, so the agent never has to guess a block's name.
 */
final class FindBlockTool extends AbstractTool {
    static final int MAX_LIMIT = 40;

    FindBlockTool(WorldQuery context) {
        super(
                context,
                "find_block",
                "Looks up block ids in this version of Minecraft, so you never have to guess a name. Give a few"
                        + " letters (for example 'chain', 'copper', 'oak stairs') and get the matching block ids in"
                        + " 'matches', best first. If the query is an exact block id (with or without 'minecraft:'),"
                        + " the answer also has that block's properties and their allowed values (facing, half, shape,"
                        + " axis, waterlogged...) and its default state, so you can write valid states. Use it when a"
                        + " block name might have changed or when a tool reports an unknown block or property.",
                """
                        {"type":"object","properties":{\
                        "query":{"type":"string","description":"A few letters of a block id, or an exact id."},\
                        "limit":{"type":"integer","description":"Most ids to return (default 20, max 40)."}},\
                        "required":["query"]}""");
    }

    @Override
    protected String run(JsonObject args) {
        String query = ToolArgs.getString(args, "query").strip();
        // The limit is clamped to 1..MAX_LIMIT: 0 becomes 1, 100 becomes 40, and a missing limit
        // gives 20.
        int limit = Math.max(1, Math.min(MAX_LIMIT, ToolArgs.getIntOrDefault(args, "limit", 20)));
        // A query without a colon is lower-cased, its spaces become underscores and the minecraft
        // namespace is prepended, so 'Oak Stairs' becomes minecraft:oak_stairs; a query with a
        // colon is used as typed.
        String asId =
                query.contains(":") ? query : "minecraft:" + query.toLowerCase(Locale.ROOT).replace(' ', '_');

        List<String> ids = new ArrayList<>();
        for (Identifier id : BuiltInRegistries.BLOCK.keySet()) {
            ids.add(id.toString());
        }
        JsonObject result = new JsonObject();
        // tryParse yields null for text that is not a valid id, and in that case only the
        // exact-block details are skipped.
        Identifier exact = Identifier.tryParse(asId);
        if (exact != null && BuiltInRegistries.BLOCK.containsKey(exact)) {
            addBlockInfo(result, exact, BuiltInRegistries.BLOCK.getValue(exact));
        }
        JsonArray matches = new JsonArray();
        // Suggestions are ranked against the stripped raw query, not the normalised id, with limit
        // passed as the cap.
        FuzzyMatcher.suggest(ids, query, limit).forEach(matches::add);
        result.add("matches", matches);
        if (matches.isEmpty()) {
            result.addProperty("hint", "No block matches '" + query + "'. Try a shorter or different word.");
        }
        return result.toString();
    }

    /**
     * Writes the id, then each state property mapped to the names of its possible values (a log's
     * axis lists x, y and z), then the serialized default state.
     */
    private static void addBlockInfo(JsonObject result, Identifier id, Block block) {
        result.addProperty("block", id.toString());
        JsonObject properties = new JsonObject();
        for (Property property : block.getStateDefinition().getProperties()) {
            JsonArray values = new JsonArray();
            for (Object value : property.getPossibleValues()) {
                // getName needs the value's own type; the raw Comparable cast lets one loop serve
                // properties of any value type.
                values.add(property.getName((Comparable) value));
            }
            properties.add(property.getName(), values);
        }
        result.add("properties", properties);
        result.addProperty("default", BlockStates.serialize(block.defaultBlockState()));
    }
}
