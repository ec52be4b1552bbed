// Stand-in for Fabric's interface of this name: declares only what the mod calls (see README, stubs/).
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
