/*
 * Derives related block ids from a stair id by stripping its _stairs suffix and asking the
 * caller's exists predicate which candidates are real.
 */
package com.sydetor.tools;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

/** Maps a minecraft stair id to the matching material and its slab variant. */
public final class StairVariants {
    private static final String STAIRS_SUFFIX = "_stairs";

    private StairVariants() {
    }

    public static Optional<String> findMaterial(String stairId, Predicate<String> exists) {
        String base = stripStairs(stairId);
        if (base == null) return Optional.empty();
        // Candidates are tried in order and the first that exists wins, e.g. oak_stairs becomes
        // minecraft:oak and minecraft:oak_planks is checked first.
        for (String id : List.of(base + "_planks", base, base + "s", base + "_block")) {
            if (exists.test(id)) return Optional.of(id);
        }
        return Optional.empty();
    }

    public static Optional<String> findSlab(String stairId, Predicate<String> exists) {
        String base = stripStairs(stairId);
        return base != null && exists.test(base + "_slab") ? Optional.of(base + "_slab") : Optional.empty();
    }

    private static String stripStairs(String stairId) {
        // Ids without a namespace get minecraft: prepended; ids not ending in _stairs yield null,
        // which both public methods turn into an empty result.
        String id = stairId.contains(":") ? stairId : "minecraft:" + stairId;
        if (!id.endsWith(STAIRS_SUFFIX)) return null;
        return id.substring(0, id.length() - STAIRS_SUFFIX.length());
    }
}
