// Stand-in for Fabric's interface of this name: declares only what the mod calls (see README, stubs/).
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        FabricLoader loader = FabricLoaderImpl.INSTANCE;
        if (loader == null) {
            throw new IllegalStateException("the loader is not set up");
        }
        return loader;
    }

    Path getConfigDir();

    Optional<ModContainer> getModContainer(String id);
}
