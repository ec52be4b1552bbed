package com.sydetor.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The data-driven command registry. A chat input is either a prompt, a known
 * command with valid usage, an unknown command, or a command with bad usage —
 * {@link #parse(String)} distinguishes all four. No Minecraft dependency.
 */
public final class CommandRegistry {

    public enum ParseKind {
        /** Nothing typed. */
        EMPTY,
        /** A plain prompt (does not start with '/'). */
        PROMPT,
        /** A known command with a valid argument count. */
        COMMAND,
        /** Starts with '/' but the name is not registered. */
        UNKNOWN_COMMAND,
        /** A registered command, but with the wrong argument count. */
        BAD_USAGE
    }

    /**
     * One registered command: its argument-count contract plus its usage and
     * description keys (Messages keys "cmd.&lt;name&gt;.usage" / ".desc").
     */
    public record CommandSpec(String name, int minArgs, int maxArgs, boolean takesRest) {
        public String usage() {
            return Messages.translate("cmd." + name + ".usage");
        }
        public String description() {
            return Messages.translate("cmd." + name + ".desc");
        }
    }

    /**
     * The outcome of parsing one chat input: {@code args} is the argument list
     * (a single string when {@link CommandSpec#takesRest()}).
     */
    public record ParsedInput(ParseKind kind, String text, String name,
                              List<String> args, CommandSpec spec) {}

    private final LinkedHashMap<String, CommandSpec> commands = new LinkedHashMap<>();

    /**
     * A second spec with the same name replaces the first but keeps its original position in
     * iteration order.
     */
    public CommandRegistry register(CommandSpec spec) {
        commands.put(spec.name(), spec);
        return this;
    }

    public Collection<CommandSpec> commands() {
        // A snapshot: later registrations do not show up in a returned collection.
        return List.copyOf(commands.values());
    }

    /** The built-in command set. */
    public static CommandRegistry defaults() {
        return new CommandRegistry()
                .register(new CommandSpec("help", 0, 0, false))
                .register(new CommandSpec("undo", 0, 1, false))
                .register(new CommandSpec("redo", 0, 1, false))
                .register(new CommandSpec("stop", 0, 0, false))
                .register(new CommandSpec("clear", 0, 0, false))
                .register(new CommandSpec("model", 0, 3, false))
                .register(new CommandSpec("limit", 1, 1, true))
                .register(new CommandSpec("detail", 0, 1, true))
                .register(new CommandSpec("lang", 0, 1, true))
                .register(new CommandSpec("history", 0, 0, false))
                .register(new CommandSpec("run", 1, 1, true))
                .register(new CommandSpec("zone", 0, 1, false))
                .register(new CommandSpec("update", 0, 1, false));
    }

    /**
     * Parses one chat input. Known commands are validated for argument count.
     * The name is lower-cased.
     */
    public ParsedInput parse(String raw) {
        // Null and whitespace-only input both end as EMPTY; strip() also drops Unicode whitespace,
        // matching the Character.isWhitespace split below.
        String trimmed = raw == null ? "" : raw.strip();
        if (trimmed.isEmpty()) {
            return new ParsedInput(ParseKind.EMPTY, "", null, List.of(), null);
        }
        if (trimmed.charAt(0) != '/') {
            return new ParsedInput(ParseKind.PROMPT, trimmed, null, List.of(), null);
        }
        String body = trimmed.substring(1);
        int ws = indexOfWhitespace(body);
        // Only the name is lower-cased; arguments keep their case, so "/RUN Foo" looks up "run"
        // with argument "Foo".
        String name = (ws < 0 ? body : body.substring(0, ws)).toLowerCase(Locale.ROOT);
        // Stripping here keeps a run of spaces after the name from producing a leading empty token
        // in the split below.
        String rest = ws < 0 ? "" : body.substring(ws).strip();

        CommandSpec spec = commands.get(name);
        // Unknown names carry no spec and no args, even if text follows the name.
        if (spec == null) {
            return new ParsedInput(ParseKind.UNKNOWN_COMMAND, trimmed, name, List.of(), null);
        }
        List<String> args;
        if (rest.isEmpty()) {
            args = List.of();
        } else if (spec.takesRest()) {
            args = List.of(rest);
        } else {
            args = List.of(rest.split("\\s+"));
        }
        // BAD_USAGE still carries the parsed args and spec so callers can show the usage text.
        if (args.size() < spec.minArgs() || args.size() > spec.maxArgs()) {
            return new ParsedInput(ParseKind.BAD_USAGE, trimmed, name, args, spec);
        }
        return new ParsedInput(ParseKind.COMMAND, trimmed, name, args, spec);
    }

    /**
     * Suggestion popup source: for input starting with '/' and no whitespace
     * yet, the commands whose name starts with the typed prefix; once
     * whitespace follows the name, the single command with exactly that name
     * (if any); empty otherwise.
     */
    public List<CommandSpec> suggest(String raw) {
        if (raw == null || raw.isEmpty() || raw.charAt(0) != '/') {
            return List.of();
        }
        // Unlike parse, leading whitespace is not stripped, so "/ help" gives an empty name and no
        // suggestions.
        String body = raw.substring(1).toLowerCase(Locale.ROOT);
        int ws = indexOfWhitespace(body);
        List<CommandSpec> result = new ArrayList<>();
        // Once whitespace follows the name, only an exact match is offered, not prefixes.
        if (ws >= 0) {
            CommandSpec exact = commands.get(body.substring(0, ws));
            if (exact != null) {
                result.add(exact);
            }
            return result;
        }
        // A bare "/" matches every command, in registration order.
        for (CommandSpec spec : commands.values()) {
            if (spec.name().startsWith(body)) {
                result.add(spec);
            }
        }
        return result;
    }

    private static int indexOfWhitespace(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (Character.isWhitespace(s.charAt(i))) {
                return i;
            }
        }
        return -1;
    }
}
