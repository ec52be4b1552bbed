package com.sydetor.tools;

import java.util.Objects;

/**
 * The single access point for the mod loader services. A {@link Platform}
 * must be installed before the rest of the code asks for it.
 */
public final class LoaderPlatformHolder {

    /**
     * Volatile so that a platform installed on one thread is seen by all others without further
     * locking.
     */
    private static volatile Platform platform;

    private LoaderPlatformHolder() {
    }

    /**
     * A later install replaces the earlier platform.
     */
    public static void install(Platform platform) {
        // A null platform is refused here, so get() can only fail when nothing was ever installed.
        LoaderPlatformHolder.platform = Objects.requireNonNull(platform, "platform");
    }

    /**
     * Throws instead of returning null, so a call made before installation fails at once with a
     * clear message.
     */
    public static Platform get() {
        // The field is read once into a local, so the check and the return see the same platform
        // even if install runs meanwhile.
        Platform current = platform;
        if (current == null) {
            throw new IllegalStateException(
                "Voxelwright AI: no mod loader platform is installed "
                    + "(SydeTorMod.register was not called yet)");
        }
        return current;
    }

    /**
     * Lets callers test first instead of catching the exception of get().
     */
    public static boolean isInstalled() {
        return platform != null;
    }
}
