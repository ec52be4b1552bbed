// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.Packet;

public class ClientPacketListener {
    public void send(Packet<?> packet) {
        throw new UnsupportedOperationException("stand-in");
    }
}
