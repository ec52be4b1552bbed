// Stand-in for Forge's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraftforge.fml;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.forgespi.language.IModFileInfo;

/** The loaded mods, filled by the launcher while it loads them. */
public final class ModList {
    private static final Map<String, ModContainer> CONTAINERS = new ConcurrentHashMap<>();
    private static final Map<String, IModFileInfo> FILES = new ConcurrentHashMap<>();

    private ModList() {
    }

    /** Stand-in only: the launcher adds each mod it loads. */
    public static void add(String modId, ModContainer container, IModFileInfo file) {
        CONTAINERS.put(modId, container);
        FILES.put(modId, file);
    }

    public static Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(CONTAINERS.get(modId));
    }

    /** {@code null} when no mod has this id. */
    public static IModFileInfo getModFileById(String modId) {
        return FILES.get(modId);
    }
}
