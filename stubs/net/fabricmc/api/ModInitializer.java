// Stand-in for Fabric's interface of this name: declares only what the mod calls (see README, stubs/).
package net.fabricmc.api;

/** A mod's common entry point, named under {@code main} in fabric.mod.json. */
public interface ModInitializer {
    void onInitialize();
}
