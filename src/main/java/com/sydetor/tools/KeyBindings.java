package com.sydetor.tools;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.Minecraft;

public final class KeyBindings {

    /**
     * All static helpers delegate to this one shared key, created when the class is first loaded.
     */
    private static final RebindableKey DEFAULT = new RebindableKey(ClientSetup.openKey, false);

    private KeyBindings() {
    }

    public static RebindableKey get() {
        return DEFAULT;
    }

    public static String keyName() {
        return DEFAULT.keyName();
    }

    public static String boundKeyName() {
        return DEFAULT.boundKeyName();
    }

    public static boolean isBound() {
        return DEFAULT.isBound();
    }

    public static List<String> conflicts(Minecraft minecraft) {
        return DEFAULT.conflicts(minecraft);
    }

    public static void capture(Minecraft minecraft, InputConstants.Key pressed) {
        DEFAULT.capture(minecraft, pressed);
    }

    public static void reset(Minecraft minecraft) {
        DEFAULT.reset(minecraft);
    }

    public static boolean isDown() {
        return DEFAULT.isDown();
    }

    /**
     * Compares the key's display name with the code point, so only single-character names can
     * match.
     */
    public static boolean matches(int keyCode) {
        return KeyCapture.matchesKey(DEFAULT.keyName(), keyCode);
    }
}
