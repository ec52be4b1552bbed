package com.sydetor.tools;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The history of the most recent assistant prompts, kept in a JSON file.
 *
 * <p>A prompt sent again moves to the top instead of being stored twice.
 */
public final class PromptHistory {

    /** How many prompts are kept. */
    public static final int MAX_ENTRIES = 50;
    /** Longer prompts are cut to this length. */
    public static final int MAX_ENTRY_LENGTH = 2000;

    /** The file the history is stored in, or null for none. */
    private final Path file;
    private final Consumer<Exception> errorHandler;
    private final List<String> entries = new ArrayList<>();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    /** The unsent Create prompt, kept while the screen is closed; never stored in the file. */
    private String pendingText = "";

    private PromptHistory(Path file, Consumer<Exception> errorHandler) {
        this.file = file;
        this.errorHandler = errorHandler;
    }

    /** A history that does not write to the file system. */
    public static PromptHistory empty() {
        return new PromptHistory(null, exception -> { });
    }

    /**
     * Reads the history file. Failures are passed to the error handler and
     * leave the entries read so far.
     */
    public static PromptHistory load(Path file, Consumer<Exception> errorHandler) {
        PromptHistory history = new PromptHistory(file, errorHandler);
        if (!Files.isRegularFile(file)) {
            return history;
        }
        try {
            JsonElement root = JsonParser.parseString(
                    Files.readString(file, StandardCharsets.UTF_8));
            if (root.isJsonArray()) {
                for (JsonElement entry : root.getAsJsonArray()) {
                    // Entries that are not strings are skipped silently, not reported.
                    if (!entry.isJsonPrimitive() || !entry.getAsJsonPrimitive().isString()) {
                        continue;
                    }
                    String text = entry.getAsString().strip();
                    // The file is read from newest to oldest, so a duplicate keeps its first and
                    // newest place and anything past 50 is dropped.
                    if (text.isEmpty() || history.entries.contains(text)
                            || history.entries.size() >= MAX_ENTRIES) {
                        continue;
                    }
                    history.entries.add(text);
                }
            }
        } catch (IOException | RuntimeException exception) {
            // A parse failure partway through keeps the entries read before it.
            errorHandler.accept(exception);
        }
        return history;
    }

    /**
     * Puts a prompt at the top. Empty text and commands starting with a slash
     * are not stored.
     */
    public synchronized void add(String prompt) {
        if (prompt == null) {
            return;
        }
        String cleaned = prompt.strip();
        // Slash commands are never stored.
        if (cleaned.isEmpty() || cleaned.charAt(0) == '/') {
            return;
        }
        if (cleaned.length() > MAX_ENTRY_LENGTH) {
            // Cut before the duplicate check, so two long prompts with the same first 2000
            // characters count as one.
            cleaned = cleaned.substring(0, MAX_ENTRY_LENGTH);
        }
        // Removing the old copy first moves a repeated prompt to the top instead of storing it
        // twice.
        entries.remove(cleaned);
        entries.add(0, cleaned);
        while (entries.size() > MAX_ENTRIES) {
            entries.remove(entries.size() - 1);
        }
        // Called while holding the lock, so listeners also run under it.
        save();
    }

    /** Entries from the newest to the oldest. */
    public synchronized List<String> getEntries() {
        return List.copyOf(entries);
    }

    /** Returns the unsent Create prompt and forgets it; "" when there is none. */
    public synchronized String pendingText() {
        String text = pendingText;
        pendingText = "";
        return text;
    }

    /** Keeps the unsent Create prompt when the screen closes. */
    public synchronized void setPendingText(String text) {
        pendingText = text;
    }

    /** Clears everything, including the file. */
    public synchronized void clear() {
        // Clearing an empty history neither writes the file nor notifies listeners.
        if (entries.isEmpty()) {
            return;
        }
        entries.clear();
        save();
    }

    /** Registers a listener that runs after every change. */
    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    /** Writes the file, if any, and notifies the listeners. */
    private void save() {
        if (file != null) {
            try {
                JsonArray array = new JsonArray();
                entries.forEach(array::add);
                AtomicFileWriter.writeAtomically(file, new Gson().toJson(array));
            } catch (IOException | RuntimeException exception) {
                // A failed write is only reported; memory keeps the change and listeners still
                // run.
                errorHandler.accept(exception);
            }
        }
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
