// Stand-in for Fabric's interface of this name: declares only what the mod calls (see README, stubs/).
package net.fabricmc.api;

/** A mod's client entry point, named under {@code client} in fabric.mod.json. */
public interface ClientModInitializer {
    void onInitializeClient();
}
