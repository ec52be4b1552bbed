package com.sydetor.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 只监听 127.0.0.1 的 MCP HTTP 服务（JSON-RPC，每个请求直接返回 JSON 响应）。
 * 带 Origin 头的请求一律拒绝，其余请求须带正确的 Bearer 令牌，且只接受 POST。
 */
public final class McpServer implements AutoCloseable {
    /**
     * Reported by initialize when the client's params carry no protocolVersion primitive.
     */
    private static final String PROTOCOL_VERSION = "2025-06-18";
    /**
     * 1 << 20 is 1,048,576 bytes, the largest request body readBody accepts.
     */
    private static final int MAX_BODY_BYTES = 1 << 20;
    private static final InetAddress LOOPBACK_ADDRESS = loopbackAddress();
    private static InetAddress loopbackAddress() {
        // 用字面地址构造，不做主机名解析
        try {
            // getByAddress throws UnknownHostException only for an array of illegal length, so
            // with four bytes the catch is never reached.
            return InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        } catch (UnknownHostException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    /**
     * The LinkedHashMap gives tools/list its registration order. A later tool with a duplicate
     * name replaces the earlier tool but keeps the earlier position.
     */
    private final Map<String, McpTool> tools = new LinkedHashMap<>();
    private final String token;
    private final ToolRunner runner;
    private final HttpServer server;
    private final ExecutorService executor;

    public McpServer(List<McpTool> toolList, String token, ToolRunner runner) throws IOException {
        for (McpTool tool : toolList) {
            tools.put(tool.getName(), tool);
        }
        this.token = token;
        this.runner = runner;
        // The cached pool creates a thread whenever none is idle. Its threads are daemon threads,
        // so they do not keep the JVM running, and all share the name sydetor-mcp.
        this.executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "sydetor-mcp");
            thread.setDaemon(true);
            return thread;
        });
        // Port 0 lets the system pick a free port, which getPort reads back. A backlog of 0 leaves
        // the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress(LOOPBACK_ADDRESS, 0), 0);
        server.createContext("/mcp", this::handleExchange);
        server.setExecutor(executor);
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public URI getUri() {
        // The URI is built from the literal loopback address and the bound port.
        return URI.create("http://127.0.0.1:" + getPort() + "/mcp");
    }

    @Override
    public void close() {
        // stop(0) does not wait for exchanges in progress, and shutdownNow interrupts threads
        // still running handlers.
        server.stop(0);
        executor.shutdownNow();
    }

    private void handleExchange(HttpExchange exchange) throws IOException {
        // try-with-resources closes the exchange on every path, including exceptions thrown below.
        // The checks run in a fixed order, so a GET without a token gets 401 rather than 405.
        try (exchange) {
            // 1. 带 Origin 头（来自浏览器页面）的请求一律拒绝
            if (exchange.getRequestHeaders().containsKey("Origin")) {
                sendJson(exchange, 403, "{\"error\":\"forbidden\"}");
                return;
            }
            // 2. Authorization 头须与 Bearer 令牌逐字节相等
            if (!isAuthorized(exchange)) {
                sendJson(exchange, 401, "{\"error\":\"unauthorized\"}");
                return;
            }
            // 3. 只接受 POST
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().add("Allow", "POST");
                sendJson(exchange, 405, "{\"error\":\"method not allowed\"}");
                return;
            }
            // A body over the limit makes readBody throw IOException. That exception leaves the
            // handler without any JSON reply, and the exchange is still closed.
            String body = readBody(exchange.getRequestBody());

            JsonObject message;
            try {
                // Malformed JSON makes the parser throw a RuntimeException, which is answered as
                // -32700. Both this and the non-object case use HTTP 200 with a null id.
                JsonElement parsed = JsonParser.parseString(body);
                if (!parsed.isJsonObject()) {
                    // 非对象（包括批量数组）按无效请求处理
                    sendJson(exchange, 200, errorResponse(null, -32600, "Invalid request").toString());
                    return;
                }
                message = parsed.getAsJsonObject();
            } catch (RuntimeException ex) {
                sendJson(exchange, 200, errorResponse(null, -32700, "Parse error").toString());
                return;
            }

            JsonElement id = message.get("id");
            // A missing or non-primitive method becomes "", which dispatch answers as Method not
            // found. A numeric method is read as its text.
            String method = message.has("method") && message.get("method").isJsonPrimitive()
                    ? message.get("method").getAsString() : "";
            // Only an absent id key counts as a notification. An explicit "id": null is stored as
            // JsonNull, so it is not null here, and that request gets a response.
            if (id == null) {
                // 通知（没有 id）不返回内容，只回 202
                exchange.sendResponseHeaders(202, -1);
                return;
            }
            // params that are missing or not an object are replaced by an empty object, so
            // dispatch never sees null.
            sendJson(exchange, 200, dispatch(id, method,
                    message.has("params") && message.get("params").isJsonObject()
                            ? message.getAsJsonObject("params") : new JsonObject()).toString());
        }
    }

    private JsonObject dispatch(JsonElement id, String method, JsonObject params) {
        switch (method) {
            case "initialize" -> {
                // 回显客户端请求的协议版本，未给出时用默认版本
                JsonObject result = new JsonObject();
                // Any primitive the client sends is echoed unchanged; there is no check against
                // PROTOCOL_VERSION.
                result.addProperty("protocolVersion",
                        params.has("protocolVersion") && params.get("protocolVersion").isJsonPrimitive()
                                ? params.get("protocolVersion").getAsString() : PROTOCOL_VERSION);
                JsonObject capabilities = new JsonObject();
                JsonObject toolsCap = new JsonObject();
                toolsCap.addProperty("listChanged", false);
                capabilities.add("tools", toolsCap);
                result.add("capabilities", capabilities);
                JsonObject serverInfo = new JsonObject();
                serverInfo.addProperty("name", "sydetor");
                serverInfo.addProperty("version", "0.1.0");
                result.add("serverInfo", serverInfo);
                return resultResponse(id, result);
            }
            case "ping" -> {
                return resultResponse(id, new JsonObject());
            }
            case "tools/list" -> {
                JsonArray array = new JsonArray();
                for (McpTool tool : tools.values()) {
                    JsonObject descriptor = new JsonObject();
                    descriptor.addProperty("name", tool.getName());
                    descriptor.addProperty("description", tool.getDescription());
                    descriptor.add("inputSchema", tool.getInputSchema());
                    array.add(descriptor);
                }
                JsonObject result = new JsonObject();
                result.add("tools", array);
                return resultResponse(id, result);
            }
            case "tools/call" -> {
                String name = params.has("name") && params.get("name").isJsonPrimitive()
                        && params.get("name").getAsJsonPrimitive().isString()
                        ? params.get("name").getAsString() : "";
                // A missing or non-string name looks up "" and falls into the unknown-tool branch.
                McpTool tool = tools.get(name);
                if (tool == null) {
                    // 未知工具按 JSON-RPC 错误返回，而不是工具错误
                    return errorResponse(id, -32602, "Unknown tool: " + name);
                }
                JsonObject arguments = params.has("arguments") && params.get("arguments").isJsonObject()
                        ? params.getAsJsonObject("arguments") : new JsonObject();
                ToolResult result;
                try {
                    // The ToolRunner decides how the call is executed. Any exception from the
                    // runner or the tool becomes a failure result with isError true, so tool
                    // errors still return HTTP 200 and a normal result object.
                    result = runner.run(() -> tool.execute(arguments));
                } catch (Exception ex) {
                    // When the exception has no message, its simple class name, such as
                    // NullPointerException, becomes the text.
                    result = ToolResult.failure(ex.getMessage() == null
                            ? ex.getClass().getSimpleName() : ex.getMessage());
                }
                // The result is wrapped as content: [{type: text, text}] plus the isError flag.
                JsonObject call = new JsonObject();
                JsonArray content = new JsonArray();
                JsonObject item = new JsonObject();
                item.addProperty("type", "text");
                item.addProperty("text", result.text());
                content.add(item);
                call.add("content", content);
                call.addProperty("isError", result.isError());
                return resultResponse(id, call);
            }
            default -> {
                return errorResponse(id, -32601, "Method not found: " + method);
            }
        }
    }

    private boolean isAuthorized(HttpExchange exchange) {
        // Only the first Authorization value is checked. It must equal "Bearer " plus the token
        // exactly, including case and the single space.
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null) {
            return false;
        }
        // MessageDigest.isEqual 做与内容无关的定长时间比较
        return MessageDigest.isEqual(
                header.getBytes(StandardCharsets.UTF_8),
                ("Bearer " + token).getBytes(StandardCharsets.UTF_8)
        );
    }

    private static String readBody(InputStream stream) throws IOException {
        // Reading at most one byte past the limit detects an oversized body without reading the
        // rest of the stream.
        byte[] bytes = stream.readNBytes(MAX_BODY_BYTES + 1);
        if (bytes.length > MAX_BODY_BYTES) {
            throw new IOException("request too large");
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // Content-Length comes from the UTF-8 byte count rather than the character count, so
        // non-ASCII text gets the right length.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static JsonObject resultResponse(JsonElement id, JsonObject result) {
        JsonObject response = new JsonObject();
        response.addProperty("jsonrpc", "2.0");
        // dispatch is reached only for requests whose id is present, so the request id is echoed
        // here unchanged.
        response.add("id", id);
        response.add("result", result);
        return response;
    }

    private static JsonObject errorResponse(JsonElement id, int code, String message) {
        JsonObject response = new JsonObject();
        response.addProperty("jsonrpc", "2.0");
        // A null id is written as explicit JSON null, so the id field is present in every error
        // response.
        response.add("id", id == null ? JsonNull.INSTANCE : id);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        response.add("error", error);
        return response;
    }

    /**
     * Runs a tool call on the caller's terms; whatever it throws is turned into a failure result
     * by dispatch.
     */
    public interface ToolRunner {
        ToolResult run(Callable<ToolResult> call) throws Exception;
    }
}
