/*
 * Shifts, in place, the coordinates inside a command's JSON arguments by an (x, y, z) origin.
 * shift looks up which keys of the command hold points and hands each one to shiftPoint; it
 * handles the flatten, tree and place_blocks cases itself. shiftPoint runs each axis through
 * shiftValue, which throws IllegalArgumentException on a non-integer or on overflow. Points
 * shifted before a failure stay shifted, because the object is edited as the method goes.
 */
package com.sydetor.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * Shifts a command's coordinates by an origin, field by field.
 */
public final class CommandOffsets {

    /**
     * For each command, the keys whose values are points with x, y and z. A command with no entry
     * has no point keys and is changed only by the special cases in shift.
     */
    private static final Map<String, List<String>> coordinateKeys = Map.ofEntries(
            Map.entry("fill", List.of("min", "max")),
            Map.entry("replace", List.of("min", "max")),
            Map.entry("inspect_area", List.of("min", "max")),
            Map.entry("shape", List.of("center", "to")),
            Map.entry("clone", List.of("source_min", "source_max", "target")),
            Map.entry("flatten", List.of("min", "max")),
            Map.entry("roof", List.of("min", "max")),
            Map.entry("stairs", List.of("from", "center")),
            Map.entry("arch", List.of("from", "to")),
            Map.entry("scatter", List.of("min", "max")));

    private CommandOffsets() {}

    /**
     * Adds (x, y, z) in place to every coordinate the command carries. The y of
     * flatten, the points of tree's "at" and the object entries of
     * place_blocks' "blocks" are shifted too; other commands are left alone.
     *
     * @throws IllegalArgumentException if a coordinate is missing, not an
     *         integer, or overflows once shifted
     */
    public static void shift(String command, JsonObject data, int x, int y, int z) {
        // A zero origin returns before any field is read, so malformed data is not rejected in
        // that case.
        if (x == 0 && y == 0 && z == 0) {
            return;
        }
        for (String key : coordinateKeys.getOrDefault(command, List.of())) {
            JsonElement value = data.get(key);
            // An absent key or a JSON null is skipped rather than rejected; any other non-object
            // value makes shiftPoint throw.
            if (value != null && !value.isJsonNull()) {
                shiftPoint(key, value, x, y, z);
            }
        }
        // flatten's y is a bare number, not a point, and moves only by the y part of the origin.
        if (command.equals("flatten") && data.has("y")) {
            data.addProperty("y", shiftValue(data.get("y"), y, "y"));
        }
        if (command.equals("tree") && data.has("at") && data.get("at").isJsonArray()) {
            JsonArray at = data.getAsJsonArray("at");
            for (int index = 0; index < at.size(); index++) {
                // Every entry of tree's at must be a point object, otherwise shiftPoint throws.
                shiftPoint("at[" + index + "]", at.get(index), x, y, z);
            }
        }
        if (command.equals("place_blocks") && data.has("blocks") && data.get("blocks").isJsonArray()) {
            JsonArray blocks = data.getAsJsonArray("blocks");
            for (int index = 0; index < blocks.size(); index++) {
                // Unlike tree, non-object entries in blocks are skipped silently.
                if (blocks.get(index).isJsonObject()) {
                    shiftPoint("blocks[" + index + "]", blocks.get(index), x, y, z);
                }
            }
        }
    }

    private static void shiftPoint(String key, JsonElement point, int x, int y, int z) {
        if (!point.isJsonObject()) {
            throw new IllegalArgumentException(
                    "'" + key + "' must be an object with x, y and z.");
        }
        // All three axes are computed before any is written, so a bad z leaves this point's x and
        // y unchanged.
        JsonObject object = point.getAsJsonObject();
        int shiftedX = shiftValue(object.get("x"), x, key + ".x");
        int shiftedY = shiftValue(object.get("y"), y, key + ".y");
        int shiftedZ = shiftValue(object.get("z"), z, key + ".z");
        object.addProperty("x", shiftedX);
        object.addProperty("y", shiftedY);
        object.addProperty("z", shiftedZ);
    }

    private static int shiftValue(JsonElement value, int by, String field) {
        if (value == null
                || !value.isJsonPrimitive()
                || !value.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException("'" + field + "' must be an integer.");
        }
        double number = value.getAsDouble();
        // A cast to int would silently truncate a fractional or out-of-range
        // value, so those are rejected first.
        if (number != Math.rint(number)
                || number > Integer.MAX_VALUE
                || number < Integer.MIN_VALUE) {
            // For example 3.0 passes and is written back as 3, while 2.5 is rejected here.
            throw new IllegalArgumentException("'" + field + "' must be an integer, got "
                    + value.getAsString() + ".");
        }
        try {
            // Example: a value of 10 shifted by -4 gives 6; 2147483647 shifted by 1 overflows and
            // is reported as out of range.
            return Math.addExact((int) number, by);
        } catch (ArithmeticException overflow) {
            throw new IllegalArgumentException(
                    "'" + field + "' is out of range once the origin is applied.");
        }
    }
}
