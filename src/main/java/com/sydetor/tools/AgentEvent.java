package com.sydetor.tools;

/**
 * One event of a prompt run, as {@link StreamJsonParser} reads it from a stream-json line of the CLI.
 */
public sealed interface AgentEvent {

    /** The {@code system}/{@code init} line: the session id and the model that answers. */
    record Init(String sessionId, String model) implements AgentEvent {}

    /** A piece of the assistant's text while it is written. */
    record TextDelta(String text) implements AgentEvent {}

    /** A whole text block of the assistant. */
    record Text(String text) implements AgentEvent {}

    /** A tool call of the assistant; {@code inputJson} is the arguments' JSON text. */
    record ToolUse(String id, String name, String inputJson) implements AgentEvent {}

    /** The answer to the tool call {@code toolUseId}. */
    record ToolResult(String toolUseId, boolean isError, String content) implements AgentEvent {}

    /** The last line of a run. */
    record Result(boolean isError, String result, String sessionId,
                  double totalCostUsd, long durationMs) implements AgentEvent {}

    /** A line of another type, or one that could not be read ({@code "invalid"}). */
    record Unknown(String type) implements AgentEvent {}
}
