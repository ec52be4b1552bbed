/*
 * Static facade over one RebindableKey built from ClientSetup.openKey. Every method delegates to
 * that single instance, so all callers share the same binding state. matches goes through
 * KeyCapture.matchesKey using the key's name.
 */
package com.sydetor.tools;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.Minecraft;

public final class KeyBindings {

    /**
     * Created once when the class initializes, from whatever ClientSetup.openKey holds at that
     * moment.
     */
    private static final RebindableKey OPEN_KEY = new RebindableKey(ClientSetup.openKey, false);

    private KeyBindings() {
    }

    public static RebindableKey get() {
        return OPEN_KEY;
    }

    public static String keyName() {
        return OPEN_KEY.keyName();
    }

    public static String boundKeyName() {
        return OPEN_KEY.boundKeyName();
    }

    public static boolean isBound() {
        return OPEN_KEY.isBound();
    }

    public static List<String> conflicts(Minecraft minecraft) {
        return OPEN_KEY.conflicts(minecraft);
    }

    public static void capture(Minecraft minecraft, InputConstants.Key pressed) {
        OPEN_KEY.capture(minecraft, pressed);
    }

    public static void reset(Minecraft minecraft) {
        OPEN_KEY.reset(minecraft);
    }

    public static boolean isDown() {
        return OPEN_KEY.isDown();
    }

    /**
     * Only single-character key names can match; see KeyCapture.matchesKey.
     */
    public static boolean matches(int keyCode) {
        return KeyCapture.matchesKey(OPEN_KEY.keyName(), keyCode);
    }
}
