// Stand-in for NeoForge's class of this name: declares only what the mod calls (see README, stubs/).
package net.neoforged.fml;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.neoforgespi.language.IModFileInfo;

/** The loaded mods, filled by the launcher while it loads them. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> containers = new ConcurrentHashMap<>();
    private final Map<String, IModFileInfo> files = new ConcurrentHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    /** Stand-in only: the launcher adds each mod it loads. */
    public void add(String modId, ModContainer container, IModFileInfo file) {
        containers.put(modId, container);
        files.put(modId, file);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    /** {@code null} when no mod has this id. */
    public IModFileInfo getModFileById(String modId) {
        return files.get(modId);
    }
}
