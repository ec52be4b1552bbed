// Stand-in for Minecraft's interface of this name: the type argument of clientbound game packets (see README, stubs/).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
