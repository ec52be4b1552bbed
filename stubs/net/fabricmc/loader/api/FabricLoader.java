// Stand-in for Fabric's interface of this name: declares only what the mod calls (see README, stubs/).
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

public interface FabricLoader {
    static FabricLoader getInstance() {
        throw new UnsupportedOperationException("stand-in");
    }

    Path getConfigDir();

    Optional<ModContainer> getModContainer(String id);
}
