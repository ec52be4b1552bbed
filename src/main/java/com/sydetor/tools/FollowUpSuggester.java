/*
 * Picks three follow-up suggestions for a markdown text, preferring topics the text does not yet
 * mention. Each rule pairs a topic name with word patterns in several languages, and the topic
 * name also forms the message keys of its translated label and prompt. A usage count rotates which
 * rule is tried first, so successive calls lead with different topics.
 */
package com.sydetor.tools;

import java.util.ArrayList;
import java.util.List;

public final class FollowUpSuggester {
    public record FollowUp(String label, String prompt) {
    }

    record FollowUpRule(String name, String[] patterns) {
    }

    /**
     * List order is the rotation order used by suggest, and patterns use only a-z and 0-9, like
     * the terms they are compared with.
     */
    private static final List<FollowUpRule> RULES = List.of(
            rule("light", "eclairage", "lumiere", "lanterne", "torche", "lighting", "light", "lantern", "torch",
                    "iluminacion", "luz", "linterna", "farol", "antorcha", "beleuchtung", "licht", "laterne", "fackel"),
            rule("furnish", "interieur", "meuble", "amenage", "interior", "furnish", "furniture", "mobiliario",
                    "amuebla*", "innenraum", "einricht*", "mobel"),
            rule("garden", "jardin", "arbre", "chemin", "fleur", "garden", "tree", "path", "flower",
                    "arbol", "camino", "flor", "garten", "baum", "weg", "blume"),
            rule("details", "detail", "moulure", "texture", "moulding", "detalle", "textura", "verzierung"),
            rule("night", "nocturne", "nuit", "lampadaire", "night", "nocturn", "noche", "farola", "nacht", "laterne"),
            rule("extend", "agrandi*", "aile", "extension", "enlarge*", "wing", "extend*", "ampli*",
                    "ala", "erweiter*", "flugel", "anbau"),
            rule("water", "eau", "etang", "bassin", "pont", "water", "pond", "basin", "bridge",
                    "agua", "estanque", "puente", "wasser", "teich", "brucke"));

    private FollowUpSuggester() {
    }

    // A trailing '*' matches any suffix; otherwise up to three extra characters are allowed.
    static boolean matches(String term, String pattern) {
        // Only the prefix before the star must match, so "ampli*" accepts "ampliacion".
        if (pattern.endsWith("*")) {
            return term.startsWith(pattern.substring(0, pattern.length() - 1));
        }
        // "light" accepts "lights" and "lighting" (three extra characters) but not "lightning"
        // (four).
        return term.startsWith(pattern) && term.length() - pattern.length() <= 3;
    }

    private static FollowUpRule rule(String name, String... patterns) {
        return new FollowUpRule(name, patterns);
    }

    private static FollowUp toFollowUp(FollowUpRule rule) {
        return new FollowUp(
                Messages.translate("followup." + rule.name() + ".label"),
                Messages.translate("followup." + rule.name() + ".prompt")
        );
    }

    public static List<FollowUp> suggest(String markdown, int usageCount) {
        String[] terms = TextNormalizer.normalize(markdown).split("[^a-z0-9]+");
        List<FollowUp> unseen = new ArrayList<>();
        List<FollowUp> all = new ArrayList<>();
        int total = RULES.size();
        // floorMod keeps the start index in range for negative counts; with seven rules, a count
        // of 9 starts at "garden" and -1 starts at "water".
        int cursor = Math.floorMod(usageCount, total);
        for (int offset = 0; offset < total; offset++) {
            FollowUpRule rule = RULES.get((cursor + offset) % total);
            FollowUp followUp = toFollowUp(rule);
            all.add(followUp);
            boolean matched = false;
            for (String pattern : rule.patterns()) {
                for (String term : terms) {
                    if (matches(term, pattern)) {
                        matched = true;
                        break;
                    }
                }
                if (matched) {
                    break;
                }
            }
            if (!matched) {
                unseen.add(followUp);
            }
        }
        // A rule is unseen when none of its patterns matches any term; with fewer than three
        // unseen, the first three of the rotated full list are returned instead.
        List<FollowUp> result = unseen.size() >= 3 ? unseen : all;
        return List.copyOf(result.subList(0, 3));
    }
}
