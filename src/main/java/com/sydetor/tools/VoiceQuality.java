/*
 * Voice quality preference, with AUTO resolved by operating system name and keys used in saved
 * settings.
 */
package com.sydetor.tools;

import java.util.Locale;
import java.util.Optional;

public enum VoiceQuality {
    AUTO("auto"),
    ACCURATE("accurate"),
    STANDARD("standard");

    public static final VoiceQuality DEFAULT = AUTO;

    private final String key;

    VoiceQuality(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Explicit choices return unchanged; AUTO gives ACCURATE for names starting with "mac" or
     * "darwin" in any case, such as "Mac OS X", and STANDARD otherwise, including null.
     */
    public VoiceQuality resolve(String operatingSystemName) {
        if (this != AUTO) {
            return this;
        }
        String os = operatingSystemName == null ? "" : operatingSystemName.toLowerCase(Locale.ROOT);
        return os.startsWith("mac") || os.startsWith("darwin") ? ACCURATE : STANDARD;
    }

    public String getLabel() {
        return Messages.translate("settings.voiceQuality." + key);
    }

    /**
     * Trims and lower-cases before comparing keys, so " Accurate " gives ACCURATE; null or unknown
     * text gives empty.
     */
    public static Optional<VoiceQuality> parse(String value) {
        if (value == null) {
            return Optional.empty();
        }
        String normalized = value.strip().toLowerCase(Locale.ROOT);
        for (VoiceQuality quality : values()) {
            if (quality.key.equals(normalized)) {
                return Optional.of(quality);
            }
        }
        return Optional.empty();
    }
}
