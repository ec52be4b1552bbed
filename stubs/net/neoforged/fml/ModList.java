// Stand-in for NeoForge's class of this name: declares only what the mod calls (see README, stubs/).
package net.neoforged.fml;

import java.util.Optional;

import net.neoforged.neoforgespi.language.IModFileInfo;

public final class ModList {
    private ModList() {
    }

    public static ModList get() {
        throw new UnsupportedOperationException("stand-in");
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        throw new UnsupportedOperationException("stand-in");
    }

    /** {@code null} when no mod has this id. */
    public IModFileInfo getModFileById(String modId) {
        throw new UnsupportedOperationException("stand-in");
    }
}
