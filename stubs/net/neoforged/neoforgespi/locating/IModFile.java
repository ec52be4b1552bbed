// Stand-in for NeoForge's interface of this name: declares only what the mod calls (see README, stubs/).
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path getFilePath();
}
