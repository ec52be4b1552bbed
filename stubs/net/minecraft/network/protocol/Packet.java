// Stand-in for Minecraft's interface of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.network.protocol;

/** A packet handled by a listener of type {@code T}. */
public interface Packet<T> {
}
