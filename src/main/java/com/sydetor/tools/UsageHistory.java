/*
 * Records build durations per detail level and model, and keeps only the newest few for each pair.
 * addSample filters, appends, trims and saves at once, and recent returns a snapshot. load
 * rebuilds the map from a file written by save and applies the same filtering, so stored data
 * obeys the same limits.
 */
package com.sydetor.tools;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Keeps the last MAX_RECENT build durations in seconds per detail level and model, optionally
 * persisted as a JSON object of arrays.
 */
public final class UsageHistory {
    /**
     * Durations under 20 seconds are dropped both by addSample and when loading.
     */
    public static final int MIN_SAMPLE = 20;
    public static final int MAX_RECENT = 5;

    private final Path file;
    private final Consumer<Exception> errorHandler;
    /**
     * Keys have the form "<detail key>|<model>", and insertion order fixes the key order in the
     * saved JSON; each value is an immutable list, oldest first.
     */
    private final Map<String, List<Integer>> entries = new LinkedHashMap<>();

    private UsageHistory(Path file, Consumer<Exception> errorHandler) {
        this.file = file;
        this.errorHandler = errorHandler;
    }

    public static UsageHistory inMemory() {
        return new UsageHistory(null, error -> {
        });
    }

    /**
     * For each entry, non-array values and non-numeric items are skipped, and numbers outside
     * 20..Integer.MAX_VALUE are dropped (19 goes, 20 stays). Empty results are omitted and longer
     * ones are cut to the last five. A read or syntax failure goes to errorHandler and the history
     * starts empty.
     */
    public static UsageHistory load(Path file, Consumer<Exception> errorHandler) {
        UsageHistory history = new UsageHistory(file, errorHandler);
        if (Files.isRegularFile(file)) {
            try {
                JsonElement root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
                if (root.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject().entrySet()) {
                        if (entry.getValue().isJsonArray()) {
                            List<Integer> values = new ArrayList<>();
                            for (JsonElement item : entry.getValue().getAsJsonArray()) {
                                if (item.isJsonPrimitive() && item.getAsJsonPrimitive().isNumber()) {
                                    long value = item.getAsLong();
                                    if (value >= MIN_SAMPLE && value <= Integer.MAX_VALUE) {
                                        values.add((int) value);
                                    }
                                }
                            }
                            if (!values.isEmpty()) {
                                history.entries.put(entry.getKey(), keepRecent(values));
                            }
                        }
                    }
                }
            } catch (IOException | RuntimeException exception) {
                errorHandler.accept(exception);
            }
        }
        return history;
    }

    public synchronized void addSample(DetailLevel detail, String model, int seconds) {
        if (seconds < MIN_SAMPLE) {
            return;
        }
        // Copied because stored lists are immutable; with [30, 40, 50, 60, 70] stored, adding 80
        // leaves [40, 50, 60, 70, 80].
        List<Integer> values = new ArrayList<>(entries.getOrDefault(key(detail, model), List.of()));
        values.add(seconds);
        entries.put(key(detail, model), keepRecent(values));
        // Each accepted sample rewrites the whole file.
        save();
    }

    public synchronized List<Integer> recent(DetailLevel detail, String model) {
        // An immutable copy, oldest first; empty when nothing is stored.
        return List.copyOf(entries.getOrDefault(key(detail, model), List.of()));
    }

    /**
     * Keeps the last MAX_RECENT values; shorter lists are copied whole.
     */
    private static List<Integer> keepRecent(List<Integer> values) {
        return List.copyOf(values.subList(Math.max(0, values.size() - MAX_RECENT), values.size()));
    }

    /**
     * detail must be non-null, as its key is read directly.
     */
    private static String key(DetailLevel detail, String model) {
        // A null model shares the key of an empty one, e.g. "x|".
        return detail.getKey() + "|" + (model == null ? "" : model);
    }

    /**
     * Writes compact JSON in the shape load reads; failures go to errorHandler and memory keeps
     * the new sample.
     */
    private void save() {
        if (file == null) {
            return;
        }
        try {
            JsonObject root = new JsonObject();
            for (Map.Entry<String, List<Integer>> entry : entries.entrySet()) {
                JsonArray values = new JsonArray();
                entry.getValue().forEach(values::add);
                root.add(entry.getKey(), values);
            }
            AtomicFileWriter.writeAtomically(file, new Gson().toJson(root));
        } catch (IOException | RuntimeException exception) {
            errorHandler.accept(exception);
        }
    }
}
