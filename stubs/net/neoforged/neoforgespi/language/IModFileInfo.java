// Stand-in for NeoForge's interface of this name: declares only what the mod calls (see README, stubs/).
package net.neoforged.neoforgespi.language;

import net.neoforged.neoforgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
