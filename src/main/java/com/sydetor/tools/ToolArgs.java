/*
 * Static helpers read tool arguments from Gson objects and turn missing or ill-typed values into a
 * BuildException that names the key. The required getters treat an absent key and JSON null the
 * same and throw for both. The OrDefault getters return the fallback for both.
 */
package com.sydetor.tools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;

/** Typed argument access that reports bad or missing values as build exceptions. */
final class ToolArgs {

    /**
     * The class only holds static helpers and is never instantiated.
     */
    private ToolArgs() {
    }

    static JsonObject getObject(JsonObject args, String key) {
        JsonElement element = args.get(key);
        if (element == null || element.isJsonNull()) {
            throw new BuildException("Missing required argument '" + key + "'.");
        }
        if (!element.isJsonObject()) {
            throw new BuildException("Argument '" + key + "' must be an object.");
        }
        return element.getAsJsonObject();
    }

    /**
     * label is kept apart from key so a nested field can be reported by its full path, such as
     * site.width.
     */
    static int getInt(JsonObject args, String key, String label) {
        JsonElement element = args.get(key);
        if (element == null || element.isJsonNull()) {
            throw new BuildException("Missing required argument '" + label + "'.");
        }
        return parseInt(element, label);
    }

    static int getIntOrDefault(JsonObject args, String key, int fallback) {
        JsonElement element = args.get(key);
        if (element == null || element.isJsonNull()) {
            return fallback;
        }
        return parseInt(element, key);
    }

    /**
     * Only JSON numbers pass, so the string "5" is rejected. Example: 2.0 returns 2, while 2.5 is
     * rejected.
     */
    private static int parseInt(JsonElement element, String label) {
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new BuildException("Argument '" + label + "' must be an integer.");
        }
        double value = element.getAsDouble();
        // Only whole numbers within int range are accepted; NaN fails the rint comparison.
        if (value != Math.rint(value) || value > Integer.MAX_VALUE || value < Integer.MIN_VALUE) {
            throw new BuildException("Argument '" + label + "' must be an integer, got "
                + element.getAsString() + ".");
        }
        return (int) value;
    }

    /** Reads a required {@code {x, y, z}} object argument. */
    static GridOffset getCoord(JsonObject args, String key) {
        // x, y and z are each required, and errors name them as key.x, key.y and key.z.
        JsonObject coord = getObject(args, key);
        return new GridOffset(getInt(coord, "x", key + ".x"), getInt(coord, "y", key + ".y"),
            getInt(coord, "z", key + ".z"));
    }

    static String getString(JsonObject args, String key) {
        JsonElement element = args.get(key);
        if (element == null || element.isJsonNull()) {
            throw new BuildException("Missing required argument '" + key + "'.");
        }
        if (!element.isJsonPrimitive()) {
            throw new BuildException("Argument '" + key + "' must be a string.");
        }
        // Any JSON primitive is read as text, so the number 5 returns "5" and true returns "true".
        return element.getAsJsonPrimitive().getAsString();
    }

    static String getStringOrDefault(JsonObject args, String key, String fallback) {
        JsonElement element = args.get(key);
        // Unlike getString, this does no type check and takes the element's string form directly.
        return element == null || element.isJsonNull() ? fallback : element.getAsString();
    }

    static boolean getBoolean(JsonObject args, String key, boolean fallback) {
        JsonElement element = args.get(key);
        if (element == null || element.isJsonNull()) {
            return fallback;
        }
        // Only a real JSON boolean passes. The string "true" is rejected.
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isBoolean()) {
            throw new BuildException("Argument '" + key + "' must be true or false.");
        }
        return element.getAsBoolean();
    }

    static BlockPos toBlockPos(GridOffset offset) {
        return new BlockPos(offset.x(), offset.y(), offset.z());
    }
}
