// Stand-in for NeoForge's enum of this name: declares only what the mod calls (see README, stubs/).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        throw new UnsupportedOperationException("stand-in");
    }
}
