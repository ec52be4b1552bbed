package com.sydetor.tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The list of tools offered to the agent. */
public final class ToolRegistry {

    private ToolRegistry() {
    }

    /** All tools. */
    public static List<McpTool> listTools(WorldQuery query) {
        return listTools(query, false);
    }

    /** All tools; {@code withoutLocate} leaves out the {@link LocateTool}. */
    public static List<McpTool> listTools(WorldQuery query, boolean withoutLocate) {
        // The writing tools are shared by the batch tool and the returned list.
        var fill = new FillTool(query);
        var placeBlocks = new PlaceBlocksTool(query);
        var paint = new PaintTool(query);
        var replace = new ReplaceTool(query);
        var clone = new CloneTool(query);
        var flatten = new FlattenTool(query);
        var roof = new RoofTool(query);
        var stairs = new StairsTool(query);
        var arch = new ArchTool(query);
        var clear = new ClearTool(query);
        var scatter = new ScatterTool(query);

        // The tools a batch may run, keyed by name.
        Map<String, AbstractTool> writeTools = new LinkedHashMap<>();
        for (var tool : List.of(fill, placeBlocks, paint, replace, clone, flatten, roof, stairs, arch,
            clear, scatter)) {
            writeTools.put(tool.getName(), tool);
        }

        List<McpTool> tools = new ArrayList<>(List.of(
            new PlayerInfoTool(query),
            new SurveyTerrainTool(query),
            new MapAreaTool(query),
            new FindBlockTool(query),
            new InspectAreaTool(query),
            fill,
            placeBlocks,
            paint,
            replace,
            clone,
            flatten,
            roof,
            stairs,
            arch,
            clear,
            scatter,
            new BatchTool(query, writeTools),
            new RunCommandTool(query),
            new UndoTool(query)));
        if (!withoutLocate) {
            // Index 3 puts LocateTool right after MapAreaTool, among the read-only tools.
            tools.add(3, new LocateTool(query));
        }
        return tools;
    }
}
