package com.sydetor.tools;

import java.util.Optional;

/**
 * How much care the assistant takes over a build. Each level carries the
 * effort value sent with the request:
 * <pre>
 *  RAPIDE        low
 *  DETAILLE      medium
 *  CHEF_D_OEUVRE high
 * </pre>
 */
public enum DetailLevel {
    RAPIDE("rapide", "low",
            "rapide", "fast", "quick", "vite", "rapido", "schnell"),
    DETAILLE("detaille", "medium",
            "detaille", "detail", "detailed", "detallado", "detailliert", "ausfuhrlich"),
    /**
     * The key is chef, not the constant's name.
     */
    CHEF_D_OEUVRE("chef", "high",
            "chef", "chefdoeuvre", "masterpiece", "art", "oeuvre",
            "obramaestra", "obra", "meisterwerk", "meister");

    public static final DetailLevel DEFAULT = CHEF_D_OEUVRE;

    private final String key;
    private final String effort;
    /** Additional accepted words. */
    private final String[] aliases;

    DetailLevel(String key, String effort, String... aliases) {
        this.key = key;
        this.effort = effort;
        this.aliases = aliases;
    }

    public String getKey() {
        return key;
    }

    /** Its name in the language chosen by the player. */
    public String getLabel() {
        return Messages.translate("detail." + key);
    }

    /** Its name in a specific language, for the comparison of words. */
    private String localizedKey(Language language) {
        return Messages.getTranslations().format(language, "detail." + key);
    }

    /** The effort value sent with the request. */
    public String getEffort() {
        return effort;
    }

    /** The following level, cyclic. */
    public DetailLevel next() {
        DetailLevel[] values = values();
        // Wraps from the last level back to the first, so the order of the constants sets the
        // cycle.
        return values[(ordinal() + 1) % values.length];
    }

    /**
     * Parses a level leniently: the key, its name in any language, or one of
     * the aliases, all compared after normalization.
     */
    public static Optional<DetailLevel> fromInput(String input) {
        String key = TextNormalizer.normalizeKey(input);
        if (key.isEmpty()) {
            return Optional.empty();
        }
        for (DetailLevel detail : values()) {
            // Levels are tried in declared order and the first match wins, so a word shared by two
            // levels resolves to the earlier one.
            if (TextNormalizer.normalizeKey(detail.key).equals(key)) {
                return Optional.of(detail);
            }
            // The translated name in any language is accepted too.
            for (Language language : Language.values()) {
                if (TextNormalizer.normalizeKey(detail.localizedKey(language)).equals(key)) {
                    return Optional.of(detail);
                }
            }
            for (String alias : detail.aliases) {
                // Aliases are compared as written, without normalization, so they must already be
                // in normalized form to match.
                if (alias.equals(key)) {
                    return Optional.of(detail);
                }
            }
        }
        return Optional.empty();
    }
}
