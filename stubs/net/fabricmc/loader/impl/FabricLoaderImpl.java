// Stand-in for Fabric's class of this name: the loader the launcher sets up (see README, stubs/).
package net.fabricmc.loader.impl;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

/** The running loader: the config directory and the loaded mods by id. */
public final class FabricLoaderImpl implements FabricLoader {
    /** Set by the launcher before the entry points run. */
    public static volatile FabricLoader INSTANCE;

    private final Path configDir;
    private final Map<String, ModContainer> mods;

    public FabricLoaderImpl(Path configDir, Map<String, ModContainer> mods) {
        this.configDir = configDir;
        this.mods = Map.copyOf(mods);
    }

    @Override
    public Path getConfigDir() {
        return configDir;
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }
}
