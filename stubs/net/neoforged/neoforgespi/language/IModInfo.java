// Stand-in for NeoForge's interface of this name: declares only what the mod calls (see README, stubs/).
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    /** The mod's version string. */
    String getVersion();
}
