// Stand-in for Forge's enum of this name: declares only what the mod calls (see README, stubs/).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        throw new UnsupportedOperationException("stand-in");
    }
}
