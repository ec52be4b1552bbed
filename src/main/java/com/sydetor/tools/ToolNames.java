/*
 * Turns raw tool identifiers into translated display names and reads a changed-block count from
 * tool output. PREFIX is stripped first. Names in TOOL_NAMES get their own "tool.<name>" key, and
 * any other name falls back to "tool.other" with the name as its argument.
 */
package com.sydetor.tools;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ToolNames {

    public static final List<String> TOOL_NAMES = List.of(
            "player_info", "survey_terrain", "find_block", "inspect_area",
            "fill", "place_blocks", "shape", "replace", "clone", "flatten",
            "batch", "run_command", "undo",
            "roof", "stairs", "arch", "tree", "scatter", "map_area", "locate"
    );

    private static final String PREFIX = "mcp__sydetor__";

    /**
     * Matches a whole line such as "Changed blocks: 42." with optional trailing spaces, anywhere
     * in multi-line output.
     */
    private static final Pattern CHANGED_BLOCKS = Pattern.compile("(?m)^Changed blocks: (\\d+)\\.\\s*$");

    private ToolNames() {
    }

    public static String describeChangedBlocks(String output) {
        if (output == null) {
            return "";
        }
        Matcher matcher = CHANGED_BLOCKS.matcher(output);
        if (!matcher.find()) {
            return "";
        }
        // Only the first such line is used.
        return Messages.translatePlural("count.blocks", Long.parseLong(matcher.group(1)));
    }

    public static String describeTool(String raw) {
        if (raw == null || raw.isBlank()) {
            return Messages.translate("tool.unnamed");
        }
        // "mcp__sydetor__fill" becomes "fill" and is translated with the key "tool.fill".
        String name = raw.startsWith(PREFIX) ? raw.substring(PREFIX.length()) : raw;
        return TOOL_NAMES.contains(name)
                ? Messages.translate("tool." + name)
                : Messages.translate("tool.other", name);
    }
}
