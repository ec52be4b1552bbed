package com.sydetor.tools;

import java.util.Locale;
import java.util.Optional;

/**
 * How fast the assistant places a build, as a target number of ticks.
 */
public enum BuildSpeed {

    /**
     * Slower speeds have a higher target tick count.
     */
    SLOW("slow", 100),
    NORMAL("normal", 50),
    FAST("fast", 20);

    public static final BuildSpeed DEFAULT = NORMAL;

    private final String key;
    private final int targetTicks;

    BuildSpeed(String key, int targetTicks) {
        this.key = key;
        this.targetTicks = targetTicks;
    }

    public String getKey() {
        return key;
    }

    public int getTargetTicks() {
        return targetTicks;
    }

    /** Its name in the language chosen by the player. */
    public String getLabel() {
        return Messages.translate("speed." + key);
    }

    /** Resolves a saved key; an unknown or null key gives nothing. */
    public static Optional<BuildSpeed> fromKey(String key) {
        if (key == null) {
            return Optional.empty();
        }
        // Matching ignores case and surrounding whitespace, so " FAST " gives FAST.
        String normalised = key.strip().toLowerCase(Locale.ROOT);
        for (BuildSpeed speed : values()) {
            if (speed.key.equals(normalised)) {
                return Optional.of(speed);
            }
        }
        return Optional.empty();
    }
}
