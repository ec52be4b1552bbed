/*
 * Plays UI sound effects through the client's sound manager, each checked against the sounds
 * setting read again on every call. Each public method builds a UI sound with a fixed pitch and
 * volume and hands it to play, which does nothing when the sound manager is null.
 */
package com.sydetor.tools;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

/** Audio feedback for the UI. */
public final class UiSounds {
    private UiSounds() {}

    private static boolean enabled() {
        return Assistant.getSettingsStore().getSettings().sounds();
    }

    private static void play(SimpleSoundInstance sound) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getSoundManager() != null) minecraft.getSoundManager().play(sound);
    }

    /** A click played at a chosen pitch. */
    static void playClickPitched(float pitch) {
        // The caller picks the pitch; the volume of 0.12 is lower than the 0.16 that playClick
        // uses.
        if (enabled()) play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), pitch, 0.12f));
    }

    public static void playClick() {
        if (enabled()) play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.55f, 0.16f));
    }

    public static void playOutcome(RunOutcome outcome) {
        if (!enabled()) return;
        // Only DONE and FAILED make a sound; every other outcome stays silent.
        switch (outcome) {
            case DONE -> play(SimpleSoundInstance.forUI(SoundEvents.AMETHYST_BLOCK_CHIME, 1.25f, 0.45f));
            case FAILED -> play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BASS.value(), 0.70f, 0.30f));
            default -> { }
        }
    }
}
