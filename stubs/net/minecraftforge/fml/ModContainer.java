// Stand-in for Forge's type of this name: declares only what the mod calls (see README, stubs/).
package net.minecraftforge.fml;

import net.minecraftforge.forgespi.language.IModInfo;

public interface ModContainer {
    IModInfo getModInfo();
}
