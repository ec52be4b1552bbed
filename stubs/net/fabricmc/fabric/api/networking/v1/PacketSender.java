// Stand-in for Fabric's interface of this name: declares only what the mod calls (see README, stubs/).
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
