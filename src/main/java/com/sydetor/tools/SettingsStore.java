/*
 * Holds the current settings snapshot, loaded from a JSON file, and serves it through
 * AssistantSettings. Every change goes through update, which applies a function to the snapshot
 * and repairs the result with normalized. Only when the result differs does update replace the
 * snapshot, write the file and run the listeners. Reads and updates synchronize on the store, and
 * parse and save must keep the same JSON keys so that written files load back.
 */
package com.sydetor.tools;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

public final class SettingsStore implements AssistantSettings {
    /**
     * Null for stores made by defaults, which makes save do nothing.
     */
    private final Path file;
    private final Consumer<Exception> errorHandler;
    /**
     * Copy-on-write lets addListener, which is not synchronized, add while update iterates.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    /**
     * Replaced as a whole on each change and guarded by this.
     */
    private SettingsValues settings;

    private SettingsStore(Path file, Consumer<Exception> errorHandler, SettingsValues settings) {
        this.file = file;
        this.errorHandler = errorHandler;
        this.settings = settings;
    }

    public static SettingsStore defaults() {
        return new SettingsStore(null, error -> {
        }, SettingsValues.defaults());
    }

    /**
     * A missing file, or a path that is not a regular file, quietly yields defaults; read or parse
     * failures go to errorHandler and defaults are kept. Loading never writes the file.
     */
    public static SettingsStore load(Path file, Consumer<Exception> errorHandler) {
        SettingsValues loaded = SettingsValues.defaults();
        if (Files.isRegularFile(file)) {
            try {
                loaded = parse(Files.readString(file, StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException exception) {
                errorHandler.accept(exception);
            }
        }
        return new SettingsStore(file, errorHandler, loaded);
    }

    public synchronized SettingsValues getSettings() {
        return settings;
    }

    public synchronized void update(UnaryOperator<SettingsValues> changes) {
        // Normalizing before the comparison means a change that is repaired back to the current
        // values, such as setting an unknown model while the default is in use, saves nothing and
        // notifies nobody.
        SettingsValues updated = changes.apply(settings).normalized();
        if (updated.equals(settings)) {
            return;
        }
        settings = updated;
        // The file is written before listeners run; a failed write is reported, but the new
        // snapshot stays in memory and listeners still run.
        save();
        // Listeners run on the caller's thread while the store's lock is held.
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    @Override
    public String getModel() {
        return getSettings().getModel();
    }

    @Override
    public void setModel(String value) {
        update(values -> values.withModel(value));
    }

    @Override
    public DetailLevel getDetail() {
        return getSettings().getDetail();
    }

    @Override
    public void setDetail(DetailLevel value) {
        update(values -> values.withDetail(value));
    }

    @Override
    public LanguageChoice getLanguage() {
        return getSettings().getLanguage();
    }

    @Override
    public void setLanguage(LanguageChoice value) {
        update(values -> values.withLanguage(value));
    }

    @Override
    public int getLimit() {
        return getSettings().getLimit();
    }

    @Override
    public void setLimit(int value) {
        update(values -> values.withLimit(value));
    }

    static SettingsValues parse(String content) {
        SettingsValues defaults = SettingsValues.defaults();
        JsonElement element = JsonParser.parseString(content);
        // Valid JSON that is not an object, such as an array, gives all defaults; malformed JSON
        // throws and is handled by load.
        if (!element.isJsonObject()) {
            return defaults;
        }
        JsonObject object = element.getAsJsonObject();
        String model = readString(object, "model");
        // Kept as long so values beyond int range are clamped rather than wrapped: 0 or -5 give
        // the default 100000, and 250000 gives 100000.
        long limit = defaults.getLimit();
        JsonElement limitElement = object.get("limit");
        if (limitElement != null && limitElement.isJsonPrimitive() && limitElement.getAsJsonPrimitive().isNumber()) {
            long value = limitElement.getAsLong();
            limit = value < 1 ? defaults.getLimit() : Math.min(value, 100_000);
        }
        // Each field falls back to its default on its own, so one bad value does not discard the
        // rest.
        return new SettingsValues(
                model != null && Lookup.isKnownModel(model) ? model : defaults.getModel(),
                DetailLevel.fromInput(readString(object, "detail")).orElse(defaults.getDetail()),
                LanguageChoice.fromText(readString(object, "language")).orElse(defaults.getLanguage()),
                (int) limit,
                readBoolean(object, "sounds", defaults.isSounds()),
                readBoolean(object, "reduceMotion", defaults.isReduceMotion()),
                readBoolean(object, "toolDetails", defaults.isToolDetails()),
                readBoolean(object, "blur", defaults.isBlur()),
                readBoolean(object, "animate", defaults.isAnimate()),
                BuildSpeed.fromKey(readString(object, "buildSpeed")).orElse(defaults.getBuildSpeed()),
                VoiceQuality.parse(readString(object, "voiceQuality")).orElse(defaults.getVoiceQuality())
        );
    }

    /**
     * Only JSON strings count; a number or boolean yields null and so the default.
     */
    private static String readString(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                ? element.getAsString()
                : null;
    }

    /**
     * Only real JSON booleans count; the string "true" falls back.
     */
    private static boolean readBoolean(JsonObject object, String name, boolean fallback) {
        JsonElement element = object.get(name);
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean()
                ? element.getAsBoolean()
                : fallback;
    }

    private void save() {
        if (file == null) {
            return;
        }
        try {
            // Writes every field under the key parse reads, plus a version number that parse
            // ignores; failures go to errorHandler and the snapshot in memory is unchanged.
            JsonObject object = new JsonObject();
            object.addProperty("version", 1);
            object.addProperty("model", settings.getModel());
            object.addProperty("detail", settings.getDetail().getKey());
            object.addProperty("language", settings.getLanguage().getKey());
            object.addProperty("limit", settings.getLimit());
            object.addProperty("sounds", settings.isSounds());
            object.addProperty("reduceMotion", settings.isReduceMotion());
            object.addProperty("toolDetails", settings.isToolDetails());
            object.addProperty("blur", settings.isBlur());
            object.addProperty("animate", settings.isAnimate());
            object.addProperty("buildSpeed", settings.getBuildSpeed().getKey());
            object.addProperty("voiceQuality", settings.getVoiceQuality().getKey());
            AtomicFileWriter.writeAtomically(file, new GsonBuilder().setPrettyPrinting().create().toJson(object));
        } catch (IOException | RuntimeException exception) {
            errorHandler.accept(exception);
        }
    }
}
