package com.sydetor.tools;

import com.google.gson.JsonObject;

/**
 * 由 {@link McpServer} 暴露的 MCP 工具。execute 经服务器的 {@link McpServer.ToolRunner} 调用，
 * 抛出的异常会被转成失败结果。
 */
public interface McpTool {
    String getName();

    String getDescription();

    /**
     * 工具参数的 JSON Schema。
     */
    JsonObject getInputSchema();

    /**
     * A thrown exception becomes ToolResult.failure with its message.
     */
    ToolResult execute(JsonObject arguments) throws Exception;
}
