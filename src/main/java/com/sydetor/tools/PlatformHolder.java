package com.sydetor.tools;

import java.util.Objects;

/**
 * Holds the installed client platform.
 */
public final class PlatformHolder {

    private static volatile ClientEventHub platform;

    private PlatformHolder() {
    }

    public static void setPlatform(ClientEventHub hub) {
        platform = Objects.requireNonNull(hub, "platform");
    }

    /** @throws IllegalStateException if the client platform has not been installed yet. */
    public static ClientEventHub getPlatform() {
        // The volatile field is read once, so the null check and the return see the same value
        // even if setPlatform runs between them.
        ClientEventHub p = platform;
        if (p == null) {
            throw new IllegalStateException(
                    "Voxelwright AI: no client platform is installed (ClientSetup.register was not called yet)");
        }
        return p;
    }

    public static boolean isInstalled() {
        return platform != null;
    }
}
