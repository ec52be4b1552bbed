/*
 * Gives each tool a fixed name, description and input schema, and runs the subclass's run inside
 * execute, which wraps the returned text in a ToolResult. Around run it reads the shared
 * WorldQuery's placed-block count to report how many blocks the call changed. It turns expected
 * errors into failures carrying their message, and logs any other exception in full.
 */
package com.sydetor.tools;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Shared plumbing for tools: turns thrown problems into failed results and counts what changed.
 */
abstract class AbstractTool implements McpTool {
    protected final WorldQuery context;
    private final String name;
    private final String description;
    private final JsonObject schema;

    AbstractTool(WorldQuery context, String name, String description, String schemaJson) {
        this.context = context;
        this.name = name;
        this.description = description;
        // The schema text is parsed once here, so malformed schema JSON fails when the tool is
        // constructed rather than on a call.
        this.schema = JsonParser.parseString(schemaJson).getAsJsonObject();
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getDescription() {
        return description;
    }

    @Override
    public final JsonObject getInputSchema() {
        return schema;
    }

    protected abstract String run(JsonObject args) throws Exception;

    @Override
    public final ToolResult execute(JsonObject args) {
        try {
            int before = context.getPlacedCount();
            String text = run(args);
            int changed = context.getPlacedCount() - before;
            // The change note is appended only when the starting count is non-negative and the
            // count grew; for example, 120 before and 150 after appends 30.
            if (before >= 0 && changed > 0) {
                text += "\nChanged blocks: " + changed + ".";
            }
            return ToolResult.success(text);
        } catch (BuildException | IllegalArgumentException | BlockLimitExceededException e) {
            return ToolResult.failure(e.getMessage());
        } catch (Exception e) {
            // A genuine bug: log it in full and give the agent only a short note.
            ToolServer.LOGGER.error("Tool {} failed", name, e);
            return ToolResult.failure("Internal error in " + name + ": " + e);
        }
    }
}
