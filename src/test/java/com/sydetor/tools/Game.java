package com.sydetor.tools;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.PrintStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.Launcher;

/** Test helper: the game booted through a loader's real entry point, and the MCP calls the agent makes. */
final class Game {

    /**
     * One client for every call in the run.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private Game() {
    }

    static Launcher boot(String loader, boolean server) throws Exception {
        // Each boot gets its own new temporary directory, and the game's output is thrown away.
        Path dir = Files.createTempDirectory("sydetor-game");
        return Launcher.start(loader, server, dir, new PrintStream(OutputStream.nullOutputStream()));
    }

    /** A JSON-RPC call to the running tool server; returns the whole response. */
    static JsonObject rpc(String method, String paramsJson) throws Exception {
        Link link = ToolServer.endpoint().orElseThrow();
        // The method and params are pasted in raw. paramsJson must already be valid JSON, and a
        // quote in method would break the body. The id is always 1.
        String body = "{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"" + method + "\",\"params\":" + paramsJson + "}";
        HttpRequest request = HttpRequest.newBuilder(URI.create(link.uri().toString()))
                .header("Authorization", "Bearer " + link.token())
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return JsonParser.parseString(HTTP.send(request, HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
    }

    /** The text a tool answers; a failure's text starts with "ERROR: ". */
    static String tool(String name, String argumentsJson) throws Exception {
        JsonObject result = rpc("tools/call", "{\"name\":\"" + name + "\",\"arguments\":" + argumentsJson + "}")
                .getAsJsonObject("result");
        // Only the first content item's text is read.
        String text = result.getAsJsonArray("content").get(0).getAsJsonObject().get("text").getAsString();
        // Every result must carry isError, or getAsBoolean fails on the missing member.
        return result.get("isError").getAsBoolean() ? "ERROR: " + text : text;
    }
}
