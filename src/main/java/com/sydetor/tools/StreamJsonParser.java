/*
 * Decodes the CLI's stream-json output one line at a time into AgentEvents, dispatching on the
 * top-level "type": system init, partial text deltas, assistant text and tool_use blocks, user
 * tool_result blocks, and the final result. Fields are read through small helpers that give null,
 * false, 0 or no object for absent or non-primitive values. Any exception that still escapes
 * during decoding is caught and turned into an Unknown event. No state is kept between lines, so
 * each call stands alone.
 */
package com.sydetor.tools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析从 CLI 标准输出逐行收到的 stream-json 行，翻成 {@link AgentEvent}。
 *
 * <p>从不抛异常：坏行变成 {@link AgentEvent.Unknown}。
 */
public final class StreamJsonParser {

    private StreamJsonParser() {
    }

    /**
     * 把 NDJSON 的一行解码成零个或多个 {@link AgentEvent}。
     *
     * <p>text-delta 流事件返回单个 {@link AgentEvent.TextDelta}；assistant 消息返回每个
     * text/tool_use 内容块一个事件；user 消息返回每个 tool_result 块一个事件；result 行返回一个
     * {@link AgentEvent.Result}。空行返回空列表。坏行以 {@link AgentEvent.Unknown} 给出。
     */
    public static List<AgentEvent> parseLine(String line) {
        // Blank lines yield no events rather than Unknown.
        if (line == null || line.isBlank()) {
            return List.of();
        }
        JsonObject object;
        try {
            JsonElement element = JsonParser.parseString(line);
            // Valid JSON that isn't an object, such as a bare array or number, is reported the
            // same way as unparsable text.
            if (!element.isJsonObject()) {
                return List.of(new AgentEvent.Unknown("invalid"));
            }
            object = element.getAsJsonObject();
        } catch (RuntimeException badJson) {
            return List.of(new AgentEvent.Unknown("invalid"));
        }
        String type = stringField(object, "type");
        if (type == null) {
            return List.of(new AgentEvent.Unknown("invalid"));
        }
        try {
            // The switch sits inside a try because helpers can still throw on the wrong kind of
            // value. For example, a non-numeric duration_ms string makes getAsDouble fail, and the
            // line becomes Unknown("invalid").
            return switch (type) {
                // Only the init subtype carries session and model; other system lines become
                // Unknown("system").
                case "system" -> "init".equals(stringField(object, "subtype"))
                        ? List.of(new AgentEvent.Init(
                        stringField(object, "session_id"), stringField(object, "model")))
                        : List.of(new AgentEvent.Unknown("system"));
                case "stream_event" -> parseStreamEvent(object);
                case "assistant" -> parseMessage(object, false);
                case "user" -> parseMessage(object, true);
                case "result" -> List.of(new AgentEvent.Result(
                        boolField(object, "is_error"),
                        stringField(object, "result") == null ? "" : stringField(object, "result"),
                        stringField(object, "session_id"),
                        numberField(object, "total_cost_usd"),
                        (long) numberField(object, "duration_ms")));
                default -> List.of(new AgentEvent.Unknown(type));
            };
        } catch (RuntimeException malformed) {
            return List.of(new AgentEvent.Unknown("invalid"));
        }
    }

    private static List<AgentEvent> parseStreamEvent(JsonObject object) {
        JsonObject event = objectField(object, "event");
        // Only content_block_delta events whose delta is a text_delta with a text string produce
        // output; every other partial event becomes Unknown("stream_event").
        if (event == null || !"content_block_delta".equals(stringField(event, "type"))) {
            return List.of(new AgentEvent.Unknown("stream_event"));
        }
        JsonObject delta = objectField(event, "delta");
        if (delta != null && "text_delta".equals(stringField(delta, "type"))
                && stringField(delta, "text") != null) {
            return List.of(new AgentEvent.TextDelta(stringField(delta, "text")));
        }
        return List.of(new AgentEvent.Unknown("stream_event"));
    }

    private static List<AgentEvent> parseMessage(JsonObject object, boolean user) {
        JsonObject message = objectField(object, "message");
        if (message == null || !message.has("content") || !message.get("content").isJsonArray()) {
            // A message without a content array yields an empty list, not Unknown.
            return List.of();
        }
        List<AgentEvent> events = new ArrayList<>();
        for (JsonElement element : message.getAsJsonArray("content")) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject block = element.getAsJsonObject();
            String type = stringField(block, "type");
            // The role decides which block kinds count: assistant lines keep text and tool_use,
            // user lines keep tool_result, and other block types are dropped silently.
            if (!user && "text".equals(type)) {
                events.add(new AgentEvent.Text(stringField(block, "text")));
            } else if (!user && "tool_use".equals(type)) {
                // The tool input is passed on as its JSON text, defaulting to {} when absent.
                events.add(new AgentEvent.ToolUse(
                        stringField(block, "id"),
                        stringField(block, "name"),
                        block.has("input") ? block.get("input").toString() : "{}"));
            } else if (user && "tool_result".equals(type)) {
                events.add(new AgentEvent.ToolResult(
                        stringField(block, "tool_use_id"),
                        boolField(block, "is_error"),
                        textOf(block.get("content"))));
            }
        }
        return events;
    }

    /**
     * Flattens tool_result content: null gives "" and a string is returned as is. An array
     * concatenates the text of its object parts with no separator, and a lone object falls back to
     * its JSON text.
     */
    private static String textOf(JsonElement content) {
        if (content == null || content.isJsonNull()) {
            return "";
        }
        if (content.isJsonPrimitive()) {
            return content.getAsString();
        }
        if (content.isJsonArray()) {
            StringBuilder builder = new StringBuilder();
            for (JsonElement part : content.getAsJsonArray()) {
                if (part.isJsonObject() && stringField(part.getAsJsonObject(), "text") != null) {
                    builder.append(stringField(part.getAsJsonObject(), "text"));
                }
            }
            return builder.toString();
        }
        return content.toString();
    }

    private static String stringField(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private static boolean boolField(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // Gson also reads a string primitive such as "true" as a boolean; anything absent or
        // non-primitive is false.
        return element != null && element.isJsonPrimitive() && element.getAsBoolean();
    }

    private static double numberField(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // A non-numeric string primitive throws here, and parseLine catches it.
        return element != null && element.isJsonPrimitive() ? element.getAsDouble() : 0;
    }

    private static JsonObject objectField(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }
}
