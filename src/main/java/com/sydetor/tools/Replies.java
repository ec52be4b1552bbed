/*
 * Builds the chat replies as localized strings through `Messages.translate` and `translatePlural`.
 * Most methods fill one message key with one argument. Others format their argument first, through
 * `Lookup.displayName`, `DetailLevel` labels, `TimeFormatter` or the language now in use. `help`
 * and `historyList` join one line per entry under a heading. The class holds no state, so each
 * call reads the current catalogue and language.
 */
package com.sydetor.tools;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The chat lines {@link AgentSession} answers with, in the player's language.
 */
final class Replies {

    private Replies() {
    }

    static String nothingToStop() {
        return Messages.translate("reply.nothingToStop");
    }

    static String invisibleRemoved() {
        return Messages.translate("reply.invisibleRemoved");
    }

    /** {@code input} is the whole text typed, e.g. {@code /foo x}. */
    static String unknownCommand(String input) {
        return Messages.translate("reply.unknownCommand", input);
    }

    static String badUsage(String usage) {
        return Messages.translate("reply.badUsage", usage);
    }

    static String error(String message) {
        // A null message is shown as "?" so the placeholder is never filled with null; `failed`
        // does the same.
        return Messages.translate("reply.error", message == null ? "?" : message);
    }

    static String noWorld() {
        return Messages.translate("msg.noSoloWorld");
    }

    static String busy() {
        return Messages.translate("reply.busy");
    }

    /** The text cut to {@code max} characters, the last one an ellipsis; null gives "". */
    static String truncate(String text, int max) {
        if (text == null) {
            return "";
        }
        // Worked example: `truncate("abcdef", 4)` gives "abc…", which is four characters. A text
        // longer than `max` needs `max` of at least 1, since 0 makes `substring(0, -1)` throw.
        return text.length() <= max ? text : text.substring(0, max - 1) + "…";
    }

    static String modelFallback(String requested, String actual) {
        // Both ids go through `displayName`. A catalogue id shows as family and version, an
        // unknown id shaped like `claude-opus-4-1` shows as "Opus 4.1", and other text is shown as
        // it is.
        return Messages.translate("reply.modelFallback", Lookup.displayName(requested), Lookup.displayName(actual));
    }

    /** The TOOL row's text: the tool's name, which the chat and the pill read as such. */
    static String changeSummary(String toolName) {
        return toolName == null ? "" : toolName;
    }

    /** An extra line under a tool row: the command of {@code run_command}, else "". */
    static String changeDetails(String toolName, String inputJson) {
        // `endsWith` means any name ending in `run_command`, whatever comes before it, also gets a
        // details line.
        if (toolName == null || !toolName.endsWith("run_command")) {
            return "";
        }
        // Input that fails to parse or is not an object throws inside the try and gives "". A
        // missing or non-primitive command also gives "", while a number is returned as its text.
        try {
            JsonElement command = JsonParser.parseString(inputJson).getAsJsonObject().get("command");
            return command != null && command.isJsonPrimitive() ? command.getAsString() : "";
        } catch (RuntimeException badInput) {
            return "";
        }
    }

    static String summaryLine(String summary) {
        return Messages.translate("reply.summaryLine", summary);
    }

    static String done(int changedBlocks, int seconds) {
        // The block count picks its plural form and is passed as one argument; the seconds are
        // formatted by `TimeFormatter` as the other.
        return Messages.translate("reply.done",
                Messages.translatePlural("count.blocks", changedBlocks), TimeFormatter.spentLabel(seconds));
    }

    static String cancelled() {
        return Messages.translate("reply.cancelled");
    }

    static String failed(String message) {
        return Messages.translate("reply.failed", message == null ? "?" : message);
    }

    /** A heading, then one line per command: its usage and description. */
    static String help(Collection<CommandRegistry.CommandSpec> commands) {
        StringBuilder text = new StringBuilder(Messages.translate("reply.help"));
        for (CommandRegistry.CommandSpec spec : commands) {
            // Each line is the usage, an em dash, then the description, in the collection's
            // iteration order.
            text.append('\n').append(spec.usage()).append(" — ").append(spec.description());
        }
        return text.toString();
    }

    static String currentModel(String modelId) {
        return Messages.translate("reply.model.current", Lookup.displayName(modelId));
    }

    static String unknownModel() {
        List<String> names = new ArrayList<>();
        // Lists every catalogue model, built-in and manifest alike, in catalogue order and by
        // display name, so the names match what `resolveModel` accepts.
        for (Lookup.ModelEntry model : Lookup.models()) {
            names.add(Lookup.displayName(model.id()));
        }
        return Messages.translate("reply.model.unknown", String.join(", ", names));
    }

    static String modelSet(String modelId) {
        return Messages.translate("reply.model.set", Lookup.displayName(modelId));
    }

    static String limitRange(int max) {
        return Messages.translate("reply.limit.range", Messages.formatNumber(max));
    }

    static String limitSet(int limit) {
        return Messages.translate("reply.limit.set", Messages.formatNumber(limit));
    }

    static String currentDetail(DetailLevel level) {
        return Messages.translate("reply.detail.current", level.getLabel());
    }

    static String unknownDetail() {
        List<String> labels = new ArrayList<>();
        // Lists every `DetailLevel` label in declaration order.
        for (DetailLevel level : DetailLevel.values()) {
            labels.add(level.getLabel());
        }
        return Messages.translate("reply.detail.unknown", String.join(", ", labels));
    }

    static String detailSet(DetailLevel level) {
        return Messages.translate("reply.detail.set", level.getLabel());
    }

    static String currentLanguage(LanguageChoice choice) {
        return Messages.translate("reply.lang.current", languageName(choice));
    }

    static String unknownLanguage() {
        return Messages.translate("reply.lang.unknown");
    }

    /** Called after the choice is applied, so the name is the language now in use. */
    static String languageSet(LanguageChoice choice) {
        return Messages.translate("reply.lang.set", languageName(choice));
    }

    /** The language in use by its own name, marked when it follows the game. */
    private static String languageName(LanguageChoice choice) {
        String name = Messages.getLanguage().getNativeName();
        // For example, with AUTO the reply names "auto · " followed by the language's native name;
        // any other choice gives the bare name.
        return choice == LanguageChoice.AUTO ? "auto · " + name : name;
    }

    static String nothingToUndo() {
        return Messages.translate("reply.undo.nothing");
    }

    static String nothingToRedo() {
        return Messages.translate("reply.redo.nothing");
    }

    static String undone(UndoHistory.Counts counts) {
        // `counts.undone()` selects the plural form of the outer message, and the block count is
        // pluralized on its own as its argument. `redone` builds its text the same way.
        return Messages.translatePlural("reply.undo.done", counts.undone(),
                Messages.translatePlural("count.blocks", counts.count()));
    }

    static String redone(UndoHistory.Counts counts) {
        return Messages.translatePlural("reply.redo.done", counts.undone(),
                Messages.translatePlural("count.blocks", counts.count()));
    }

    static String cleared() {
        return Messages.translate("reply.cleared");
    }

    static String historyEmpty() {
        return Messages.translate("reply.history.empty");
    }

    /** A heading, then one line per build: its label and block count, marked when undone. */
    static String historyList(List<UndoHistory.TransactionSummary> list) {
        StringBuilder text = new StringBuilder(Messages.translate("reply.history"));
        for (UndoHistory.TransactionSummary entry : list) {
            // Each line is the label, a middle dot and the pluralized snapshot count, with the
            // undone marker appended for undone entries.
            text.append('\n').append(entry.label()).append(" · ")
                    .append(Messages.translatePlural("count.blocks", entry.snapshotCount()));
            if (entry.undone()) {
                text.append(' ').append(Messages.translate("reply.history.undone"));
            }
        }
        return text.toString();
    }

    static String noOutput() {
        return Messages.translate("reply.noOutput");
    }
}
