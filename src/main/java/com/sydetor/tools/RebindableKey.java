package com.sydetor.tools;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** A key mapping the settings screen can rebind, reset or unbind; changes are saved with the game's options. */
public final class RebindableKey {
    private final KeyMapping key;

    public RebindableKey(KeyMapping key, boolean flag) {
        this.key = key;
    }

    /** The display name of the bound key, e.g. "K". */
    public String keyName() {
        return this.key.getTranslatedKeyMessage().getString();
    }

    public String boundKeyName() {
        return keyName();
    }

    public boolean isBound() {
        return !this.key.isUnbound();
    }

    /** The names of the game's other key mappings bound to the same key. */
    public List<String> conflicts(Minecraft minecraft) {
        List<String> names = new ArrayList<>();
        for (KeyMapping other : minecraft.options.keyMappings) {
            // same() compares the bound keys. The identity test keeps this mapping out of its own
            // conflicts.
            if (other != this.key && other.same(this.key)) {
                names.add(Component.translatable(other.getName()).getString());
            }
        }
        return names;
    }

    public void capture(Minecraft minecraft, InputConstants.Key pressed) {
        this.key.setKey(pressed);
        // resetMapping rebuilds the game's key lookup, so the new key works at once; save then
        // writes it to the options file.
        KeyMapping.resetMapping();
        minecraft.options.save();
    }

    public void reset(Minecraft minecraft) {
        // Reset goes through capture, so the default key is also saved.
        capture(minecraft, this.key.getDefaultKey());
    }

    public boolean isDown() {
        return this.key.isDown();
    }
}
