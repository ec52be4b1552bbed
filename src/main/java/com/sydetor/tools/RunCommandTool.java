/*
 * Hands a raw command string to context.runCommand and returns that call's result as the tool's
 * reply. It refuses when a zone is selected, and it does not touch the block limit, whose use it
 * leaves to the building tools.
 */
package com.sydetor.tools;

import com.google.gson.JsonObject;

/**
 * Runs a Minecraft command as the player's operator at the player's position. Refused while
 * the player has a zone selected, since a command could change blocks outside it.
 */
final class RunCommandTool extends AbstractTool {

    RunCommandTool(WorldQuery worldQuery) {
        super(worldQuery, "run_command",
                "Runs any Minecraft command (without the leading slash) as the player's operator "
                        + "at the player's position, with every permission: nothing is refused. "
                        + "E.g. 'time set day', 'give @p minecraft:diamond 5', "
                        + "'summon minecraft:villager ~ ~ ~', 'kill @e[type=minecraft:zombie,distance=..30]', "
                        + "'effect give @p minecraft:speed 60', 'tick freeze', "
                        + "'data merge block 1 64 1 {front_text:{messages:[\"Hi\",\"\",\"\",\"\"]}}', "
                        + "'setblock 1 64 1 minecraft:command_block{Command:\"say hi\"}', 'fill ...', "
                        + "'clone ...', 'execute ... run ...', and the administration commands (stop, op, ban, kick, reload...), "
                        + "which you run only when the player asks. What a command changes is not counted "
                        + "in the block limit and cannot be undone: use fill, shape, place_blocks and "
                        + "the other tools to build.",
                """
                        {"type":"object","properties":{"command":{"type":"string"}},"required":["command"]}""");
    }

    @Override
    protected String run(JsonObject args) {
        // Checked before the command is read, so no command runs while any zone is selected,
        // whatever the command would change.
        if (context.getSelectedZone().isPresent()) {
            throw new BuildException("run_command is disabled while the player has a zone selected: "
                    + "a command such as /fill could change blocks outside the zone. Use the "
                    + "building tools instead, they stay inside the zone.");
        }
        // The command string is passed on as given, with no parsing or checking in this method.
        return context.runCommand(ToolArgs.getString(args, "command"));
    }
}
