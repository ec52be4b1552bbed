/*
 * Result of an MCP tool call. McpServer puts text into a single text content item and copies
 * isError into the response, and success and failure set that flag to false and true.
 */
package com.sydetor.tools;

/**
 * MCP 工具调用的结果：text 作为文本内容返回，isError 为 true 时标记为工具错误。
 */
public record ToolResult(boolean isError, String text) {
    public static ToolResult success(String text) {
        return new ToolResult(false, text);
    }

    public static ToolResult failure(String text) {
        return new ToolResult(true, text);
    }
}
