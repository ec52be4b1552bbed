// Stand-in for Forge's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraftforge.fml;

import java.util.Optional;

import net.minecraftforge.forgespi.language.IModFileInfo;

public final class ModList {
    private ModList() {
    }

    public static Optional<? extends ModContainer> getModContainerById(String modId) {
        throw new UnsupportedOperationException("stand-in");
    }

    /** {@code null} when no mod has this id. */
    public static IModFileInfo getModFileById(String modId) {
        throw new UnsupportedOperationException("stand-in");
    }
}
