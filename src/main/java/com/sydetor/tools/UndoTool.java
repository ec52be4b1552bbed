/*
 * Reverts the most recent builds. run reads count, which defaults to 1, and checks it is from 1 to
 * 50. While a zone is selected it undoes through undoOpenBuild, and otherwise through undo. It
 * reports how many builds and blocks were restored.
 */
package com.sydetor.tools;

import com.google.gson.JsonObject;

/** Reverts recent builds. */
final class UndoTool extends AbstractTool {

    UndoTool(WorldQuery query) {
        super(query, "undo",
            "Undoes the last 'count' builds (default 1), including what you built earlier in this "
                + "same conversation turn. Use it only to revert a mistake or when the player asks; "
                + "it restores the exact previous blocks.",
            "{\"type\":\"object\",\"properties\":{\"count\":{\"type\":\"integer\","
                + "\"minimum\":1,\"maximum\":50,\"default\":1}}}");
    }

    @Override
    protected String run(JsonObject args) {
        int count = ToolArgs.getIntOrDefault(args, "count", 1);
        // The range is enforced here as well as in the schema.
        if (count < 1 || count > 50) {
            throw new BuildException("count must be between 1 and 50.");
        }
        // While a zone is selected, undo reaches only what this request built; otherwise the
        // dimension's whole history.
        UndoHistory.Counts undone = context.getSelectedZone().isPresent() ? context.undoOpenBuild(count) : context.undo(count);
        if (undone.undone() == 0) {
            return "Nothing to undo.";
        }
        // undone.count() is the number of blocks restored, reported on both lines.
        return "Undid " + undone.undone() + " build(s), restoring " + undone.count() + " blocks.\n"
            + "Changed blocks: " + undone.count() + ".";
    }
}
