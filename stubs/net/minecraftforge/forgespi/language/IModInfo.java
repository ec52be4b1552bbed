// Stand-in for Forge's interface of this name: declares only what the mod calls (see README, stubs/).
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    /** The mod's version string. */
    String getVersion();
}
