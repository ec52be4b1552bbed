/*
 * Runs a list of writing-tool steps inside one build, moving each step's coordinates by a shared
 * origin. Every step's shape and tool name is validated first. Then a single context.execute call
 * opens the build, and inside it each tool's run is called directly on a shifted copy of that
 * step's arguments. The first failing step stops the loop with a message that gives its 1-based
 * number, and the steps before it stay built.
 */
package com.sydetor.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** The batch tool: several writing steps as one build, with coordinates relative to an origin. */
final class BatchTool extends AbstractTool {

    /** The writing tools a step may name, keyed by tool name. */
    private final Map<String, AbstractTool> writeTools;

    /**
     * The keys of writeTools feed both the description text and the schema's enum, so the map's
     * iteration order is the order the agent sees. The map is stored as given.
     */
    BatchTool(WorldQuery query, Map<String, AbstractTool> writeTools) {
        // The schema requires a steps array with at least one item, each holding a tool name and
        // an args object; origin is optional.
        super(query, "batch",
                "Runs several building steps in one call, as one build: one block limit for all, and one undo "
                        + "takes them all back. Each step is {\"tool\":name,\"args\":{...}} with the same arguments "
                        + "the tool takes on its own; the tool is one of " + String.join(", ", writeTools.keySet())
                        + ". Every coordinate in the steps is relative to 'origin' (default 0,0,0), so a whole "
                        + "design can be placed anywhere by changing the origin. The steps run in order and the first "
                        + "that fails stops the batch; the steps before it stay built. Example: {\"origin\":{\"x\":100,"
                        + "\"y\":64,\"z\":-20},\"steps\":[{\"tool\":\"fill\",\"args\":{\"min\":{\"x\":0,\"y\":0,"
                        + "\"z\":0},\"max\":{\"x\":8,\"y\":4,\"z\":6},\"block\":\"minecraft:stone_bricks\","
                        + "\"mode\":\"hollow\"}},{\"tool\":\"roof\",\"args\":{\"min\":{\"x\":0,\"y\":5,\"z\":0},"
                        + "\"max\":{\"x\":8,\"y\":5,\"z\":6},\"stairs\":\"minecraft:dark_oak_stairs\"}}]}.",
                "{\"type\":\"object\",\"properties\":{\"steps\":{\"type\":\"array\",\"minItems\":1,\"items\":{"
                        + "\"type\":\"object\",\"properties\":{\"tool\":{\"type\":\"string\",\"enum\":["
                        + "\"" + String.join("\",\"", writeTools.keySet()) + "\"]},\"args\":{\"type\":\"object\","
                        + "\"description\":\"The tool's own arguments, with coordinates relative to origin.\"}},"
                        + "\"required\":[\"tool\",\"args\"]}},\"origin\":"
                        + BlockArguments.positionSchema("The point the steps' coordinates are relative to. Default"
                        + " 0,0,0.") + "},\"required\":[\"steps\"]}");
        this.writeTools = writeTools;
    }

    @Override
    protected String run(JsonObject args) {
        // A missing steps value, JSON null, a non-array or an empty array is rejected before
        // anything is built.
        JsonElement stepsElement = args.get("steps");
        if (stepsElement == null || !stepsElement.isJsonArray() || stepsElement.getAsJsonArray().isEmpty()) {
            throw new BuildException("Missing required argument 'steps' (a non-empty array of {tool, args}).");
        }
        JsonArray steps = stepsElement.getAsJsonArray();
        // Every step is checked before the build starts, so a bad step builds nothing.
        for (int i = 0; i < steps.size(); i++) {
            // Index messages use the 0-based i in brackets, while the unknown-tool message counts
            // from 1. So the third step is steps[2] here but step 3 below.
            if (!steps.get(i).isJsonObject()) {
                throw new BuildException("steps[" + i + "] must be an object {tool, args}.");
            }
            String tool = ToolArgs.getString(steps.get(i).getAsJsonObject(), "tool");
            if (!writeTools.containsKey(tool)) {
                throw new BuildException("Unknown tool '" + tool + "' in step " + (i + 1) + ". A batch can run "
                        + String.join(", ", writeTools.keySet()) + ".");
            }
            // Called only to check that args is there as an object. The value is dropped and read
            // again inside the build.
            ToolArgs.getObject(steps.get(i).getAsJsonObject(), "args");
        }
        // origin counts only when present and not JSON null; otherwise the shift is by 0,0,0 and
        // the coordinates stay as written. Following the description, origin 100,64,-20 places a
        // fill min of 0,0,0 at 100,64,-20.
        GridOffset origin = BlockArguments.hasArg(args, "origin")
                ? ToolArgs.getCoord(args, "origin") : new GridOffset(0, 0, 0);

        // A step's own execute joins this open build, so the batch is one build with one block limit.
        return context.execute("batch", target -> {
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < steps.size(); i++) {
                JsonObject step = steps.get(i).getAsJsonObject();
                String tool = step.get("tool").getAsString();
                // deepCopy leaves the request's own args untouched, so the shift below never
                // changes the caller's JSON.
                JsonObject stepArgs = step.getAsJsonObject("args").deepCopy();
                String text;
                try {
                    // Shifts the copy in place by the origin. Which fields are moved depends on
                    // the tool name.
                    CommandOffsets.shift(tool, stepArgs, origin.x(), origin.y(), origin.z());
                    // run, not execute: only the batch's own execute adds the Changed blocks line.
                    text = writeTools.get(tool).run(stepArgs);
                } catch (BuildException | IllegalArgumentException | BlockLimitExceededException e) {
                    // When i is 0 nothing was built, so the extra note is left out. For a failing
                    // third step (i = 2), the message says steps 1..2 were built.
                    throw new BuildException("Step " + (i + 1) + " (" + tool + ") failed: " + e.getMessage()
                            + (i == 0 ? "" : " Steps 1.." + i + " were built; undo reverts them."));
                } catch (RuntimeException e) {
                    // Any other runtime exception is rethrown as it is, keeping its type.
                    throw e;
                } catch (Exception e) {
                    // Any remaining checked exception is wrapped in IllegalStateException, with
                    // the original as its cause.
                    throw new IllegalStateException(e);
                }
                // Each step's text gets its own numbered line, such as "1. fill: ..." followed by
                // "2. roof: ...", with no newline before the first.
                result.append(i == 0 ? "" : "\n").append(i + 1).append(". ").append(tool).append(": ").append(text);
            }
            return result.toString();
        });
    }
}
