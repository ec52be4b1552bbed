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
    protected String execute(JsonObject args) {
        int count = ToolArgs.getIntOrDefault(args, "count", 1);
        if (count < 1 || count > 50) {
            throw new BuildException("count must be between 1 and 50.");
        }
        // Inside a batch, undo goes through the batch's own path, so builds made earlier in the
        // same batch can be reverted too.
        UndoHistory.Counts undone = context.batch().isPresent() ? context.undoInBatch(count) : context.undo(count);
        if (undone.builds() == 0) {
            return "Nothing to undo.";
        }
        return "Undid " + undone.builds() + " build(s), restoring " + undone.blocks() + " blocks.\n"
            + "Changed blocks: " + undone.blocks() + ".";
    }
}
