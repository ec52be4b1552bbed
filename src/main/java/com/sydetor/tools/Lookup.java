package com.sydetor.tools;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Claude model catalogue: the built-in models plus those of the signed update manifest.
 */
public final class Lookup {

    /** A model: its id, family ({@code Sonnet}) and version ({@code 5.5}). */
    public record ModelEntry(String id, String family, String version) {
    }

    /** The default model of the settings must stay in the list. */
    private static final List<ModelEntry> BUILT_IN = List.of(new ModelEntry("claude-sonnet-5-5", "Sonnet", "5.5"));

    /** An id the catalogue does not know: family, major and minor version, an optional date. */
    private static final Pattern MODEL_ID = Pattern.compile("claude-([a-z]+)-(\\d{1,2})(?:-(\\d{1,2}))?(?:-\\d{8})?");

    /** Replaced whole, since the update thread writes it while others read it. */
    private static volatile List<ModelEntry> models = BUILT_IN;

    private Lookup() {
    }

    /** Adds the manifest's models to the built-in ones; one with a built-in id replaces it. */
    static void addManifestModels(List<ModelEntry> manifestModels) {
        // LinkedHashMap keeps the built-in models first. A manifest model with the same id takes
        // the old entry's place, and new ids follow in manifest order.
        Map<String, ModelEntry> merged = new LinkedHashMap<>();
        for (ModelEntry model : BUILT_IN) {
            merged.put(model.id(), model);
        }
        for (ModelEntry model : manifestModels) {
            merged.put(model.id(), model);
        }
        // Each call starts again from BUILT_IN, so a later manifest replaces the earlier one
        // instead of adding to it.
        models = List.copyOf(merged.values());
    }

    static List<ModelEntry> models() {
        return models;
    }

    static boolean isKnownModel(String id) {
        return find(id).isPresent();
    }

    /**
     * The id named by the player's words, compared without case, a leading {@code claude} and the characters
     * {@code " -._"}: {@code Sonnet 5.5}, {@code sonnet5.5} and {@code claude-sonnet-5-5} all name
     * {@code claude-sonnet-5-5}; a bare family names its highest version.
     */
    static Optional<String> resolveModel(String input) {
        String key = input.strip().toLowerCase(Locale.ROOT);
        // Example: "Claude Sonnet 5.5" becomes "sonnet55", which matches family "sonnet" plus
        // version "55".
        key = (key.startsWith("claude") ? key.substring("claude".length()) : key).replaceAll("[ \\-._]", "");
        ModelEntry best = null;
        for (ModelEntry model : models) {
            String family = model.family().toLowerCase(Locale.ROOT);
            if (key.equals(family + model.version().replace(".", ""))) {
                return Optional.of(model.id());
            }
            // A bare family keeps the highest version seen; on a tie the first in list order
            // stays.
            if (key.equals(family) && (best == null || versionOrder(model.version()) > versionOrder(best.version()))) {
                best = model;
            }
        }
        return Optional.ofNullable(best).map(ModelEntry::id);
    }

    /** {@code Sonnet 5.5} for a known id or one shaped like {@code claude-opus-4-1-20250805}; else the text. */
    static String displayName(String idOrName) {
        if (idOrName == null) {
            return "";
        }
        Optional<ModelEntry> known = find(idOrName);
        if (known.isPresent()) {
            return known.get().family() + " " + known.get().version();
        }
        Matcher id = MODEL_ID.matcher(idOrName);
        if (id.matches()) {
            String family = id.group(1);
            // Example: "claude-haiku-4" has no minor part and gives "Haiku 4".
            return family.substring(0, 1).toUpperCase(Locale.ROOT) + family.substring(1) + " " + id.group(2)
                    + (id.group(3) == null ? "" : "." + id.group(3));
        }
        return idOrName;
    }

    private static Optional<ModelEntry> find(String id) {
        return models.stream().filter(model -> model.id().equals(id)).findFirst();
    }

    /** 5.5 before 5.10: major, then minor. */
    private static int versionOrder(String version) {
        String[] parts = version.split("\\.");
        // Major times 100 plus minor: 5.5 gives 505 and 5.10 gives 510. A bare "5" gives 500.
        return Integer.parseInt(parts[0]) * 100 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
    }
}
