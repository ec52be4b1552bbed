// Stand-in for NeoForge's type of this name: declares only what the mod calls (see README, stubs/).
package net.neoforged.fml;

import net.neoforged.neoforgespi.language.IModInfo;

public interface ModContainer {
    IModInfo getModInfo();
}
