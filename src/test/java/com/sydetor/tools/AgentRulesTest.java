/*
 * Checks the pure rules a prompt run rests on by feeding literal input to static helpers or a
 * default registry and comparing the results. StreamJsonParser turns one stream-json line into a
 * list of AgentEvent values, and CommandRegistry.parse sorts a chat line into a command, bad
 * usage, an unknown command or a prompt. Lookup maps typed model words to an id and an id back to
 * display words, and ProcessEnv.prepare edits a child's environment map in place. Each test builds
 * its own inputs, so the tests share no state.
 */
package com.sydetor.tools;

import static com.sydetor.tools.CommandRegistry.ParseKind.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/** The rules a prompt run rests on: reading stream-json, parsing chat commands, naming models, the child's environment. */
class AgentRulesTest {

    @Test
    void streamJsonLinesBecomeEvents() {
        // A tool_use part becomes one ToolUse whose input is kept as its raw JSON text, not as
        // parsed fields.
        assertEquals(List.of(new AgentEvent.ToolUse("t1", "mcp__sydetor__fill", "{\"min\":{\"x\":1}}")),
                StreamJsonParser.parseLine("{\"type\":\"assistant\",\"message\":{\"content\":[{\"type\":\"tool_use\","
                        + "\"id\":\"t1\",\"name\":\"mcp__sydetor__fill\",\"input\":{\"min\":{\"x\":1}}}]}}"));
        // Array content is the text parts joined; a string "true" is an error too; a string content is kept.
        assertEquals(List.of(new AgentEvent.ToolResult("t1", true, "ab"), new AgentEvent.ToolResult("t2", false, "c")),
                StreamJsonParser.parseLine("{\"type\":\"user\",\"message\":{\"content\":[{\"type\":\"tool_result\","
                        + "\"tool_use_id\":\"t1\",\"is_error\":\"true\",\"content\":[{\"type\":\"text\",\"text\":\"a\"},"
                        + "{\"type\":\"text\",\"text\":\"b\"}]},{\"type\":\"tool_result\",\"tool_use_id\":\"t2\","
                        + "\"content\":\"c\"}]}}"));
        // A duration_ms given as the string "12" still comes out as the number 12, so numeric
        // strings are accepted where a number is expected.
        assertEquals(List.of(new AgentEvent.Result(false, "done", "s", 0.5, 12)), StreamJsonParser.parseLine(
                "{\"type\":\"result\",\"result\":\"done\",\"session_id\":\"s\",\"total_cost_usd\":0.5,\"duration_ms\":\"12\"}"));
        // A cost or duration that is no number voids the whole line.
        assertEquals(List.of(new AgentEvent.Unknown("invalid")),
                StreamJsonParser.parseLine("{\"type\":\"result\",\"duration_ms\":\"soon\"}"));
        // Valid JSON that is not an object yields a single Unknown("invalid") instead of throwing.
        assertEquals(List.of(new AgentEvent.Unknown("invalid")), StreamJsonParser.parseLine("[1]"));
        // A line of only whitespace yields an empty list, not an Unknown event.
        assertEquals(List.of(), StreamJsonParser.parseLine("  "));
    }

    @Test
    void chatCommandsAreCheckedForTheirArguments() {
        CommandRegistry commands = CommandRegistry.defaults();
        // Name matching ignores case: "/REDO 3" parses to the lowercase name redo with "3" as its
        // only argument.
        CommandRegistry.ParsedInput redo = commands.parse("/REDO 3");
        assertEquals(List.of(COMMAND, "redo", List.of("3")), List.of(redo.kind(), redo.name(), redo.args()));
        // For /limit the rest of the line is kept as one trimmed argument with its inner space,
        // which is how "12 500" later reads as 12500.
        assertEquals(List.of("12 500"), commands.parse("/limit  12 500 ").args());
        // /limit needs an argument and /zone takes none, so both too few and too many arguments
        // give BAD_USAGE.
        assertEquals(BAD_USAGE, commands.parse("/limit").kind());
        assertEquals(BAD_USAGE, commands.parse("/zone 1 2").kind());
        assertEquals(UNKNOWN_COMMAND, commands.parse("/build a hut").kind());
        // The same words without the leading slash are a prompt, not an unknown command.
        assertEquals(PROMPT, commands.parse("build a hut").kind());
        // For the run_command tool only the "command" field of the JSON input is shown.
        assertEquals("time set day", Replies.changeDetails("mcp__sydetor__run_command", "{\"command\":\"time set day\"}"));
        // A limit of 5 keeps 4 characters and adds the ellipsis, so the result is 5 characters
        // long.
        assertEquals("abcd…", Replies.truncate("abcdefgh", 5));
    }

    @Test
    void modelsAreNamedByFamilyAndVersion() {
        // Spaced, joined, hyphenated and capitalised spellings, and the bare family word, all
        // resolve to the same id.
        for (String words : List.of("Sonnet 5.5", "sonnet5.5", "claude-sonnet-5-5", "sonnet-5-5", "SONNET")) {
            assertEquals(Optional.of("claude-sonnet-5-5"), Lookup.resolveModel(words), words);
        }
        assertEquals(Optional.empty(), Lookup.resolveModel("opus"));
        assertEquals("Sonnet 5.5", Lookup.displayName("claude-sonnet-5-5"));
        // A dated id still gets readable words, yet the next assertion shows it is not a known
        // model, so display naming does not need a known model.
        assertEquals("Opus 4.1", Lookup.displayName("claude-opus-4-1-20250805"));
        assertEquals("my model", Lookup.displayName("my model"));
        assertFalse(Lookup.isKnownModel("claude-opus-4-1-20250805"));
    }

    @Test
    void theProgramRunsWithPlainOutputAndItsInstallPlacesOnPath() {
        // A mutable map, because prepare edits the map it is given.
        Map<String, String> env = new HashMap<>(Map.of("PATH", "/usr/bin", "CLAUDECODE", "1", "TERM", "xterm"));
        ProcessEnv.prepare(env);
        // Calling prepare twice checks that it is idempotent: the later count assertion allows
        // exactly one ~/.local/bin entry.
        ProcessEnv.prepare(env);
        assertEquals(List.of("1", "dumb"), List.of(env.get("NO_COLOR"), env.get("TERM")));
        assertFalse(env.containsKey("CLAUDECODE"));
        String local = Path.of(System.getProperty("user.home"), ".local", "bin").toString();
        List<String> path = List.of(env.get("PATH").split(File.pathSeparator));
        // The existing PATH entry stays first, so the added install places come after it.
        assertEquals("/usr/bin", path.get(0));
        assertEquals(1, path.stream().filter(local::equals).count());
    }
}
