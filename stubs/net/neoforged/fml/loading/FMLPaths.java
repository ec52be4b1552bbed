// Stand-in for NeoForge's enum of this name: declares only what the mod calls (see README, stubs/).
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** The game's directories, known once the launcher has called {@link #loadAbsolutePaths}. */
public enum FMLPaths {
    CONFIGDIR("config");

    private final String relative;
    private volatile Path path;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void loadAbsolutePaths(Path gameDir) {
        for (FMLPaths paths : values()) {
            paths.path = gameDir.resolve(paths.relative);
        }
    }

    public Path get() {
        if (path == null) {
            throw new IllegalStateException("the game directory is not set up");
        }
        return path;
    }
}
