package com.sydetor.tools;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * "Did you mean" suggestions for a registry id. Uses substring matching on
 * the id's path part rather than edit distance.
 */
public final class FuzzyMatcher {

    private FuzzyMatcher() {
    }

    /**
     * Up to {@code limit} suggestions for {@code query}: exact path match
     * first, then full-word (underscore-bounded), then plain substring matches,
     * tie-broken by shorter path then alphabetical id. Returns an empty list
     * when the normalized query is empty or {@code limit} is not positive.
     */
    public static List<String> suggest(List<String> candidates, String query, int limit) {
        String needle = normalize(query);
        if (needle.isEmpty() || limit <= 0) {
            return List.of();
        }
        List<Candidate> found = new ArrayList<>();
        for (String candidate : candidates) {
            String path = stripNamespace(candidate);
            int rank;
            // The query is normalized but candidate paths are not, so upper-case candidates only
            // match by substring of their exact text.
            if (path.equals(needle)) {
                rank = 0;
            } else if (("_" + path + "_").contains("_" + needle + "_")) {
                rank = 1;
            } else if (path.contains(needle)) {
                rank = 2;
            } else {
                continue;
            }
            found.add(new Candidate(candidate, rank, path.length()));
        }
        // Ties then go to the shorter path; for "stone", "stone_bricks" comes before
        // "mossy_stone_bricks".
        found.sort(Comparator.comparingInt(Candidate::rank)
                .thenComparingInt(Candidate::length)
                .thenComparing(Candidate::text));
        List<String> result = new ArrayList<>(Math.min(limit, found.size()));
        for (int i = 0; i < found.size() && i < limit; i++) {
            result.add(found.get(i).text());
        }
        return result;
    }

    /** Lower case, namespace stripped, spaces and dashes folded to underscores. */
    private static String normalize(String raw) {
        if (raw == null) {
            return "";
        }
        String id = raw.strip().toLowerCase(Locale.ROOT);
        // Only the part after the first colon is kept.
        int namespaceEnd = id.indexOf(':');
        if (namespaceEnd >= 0) {
            id = id.substring(namespaceEnd + 1);
        }
        // "Oak Stairs" and "oak-stairs" both become "oak_stairs".
        return id.replace(' ', '_').replace('-', '_');
    }

    /** "minecraft:oak_stairs" → "oak_stairs". */
    private static String stripNamespace(String id) {
        int namespaceEnd = id.indexOf(':');
        return namespaceEnd >= 0 ? id.substring(namespaceEnd + 1) : id;
    }

    /** One ranked match; orders by rank, then shorter path, then id. */
    record Candidate(String text, int rank, int length) {}
}
