// Stand-in for Forge's interface of this name: declares only what the mod calls (see README, stubs/).
package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
