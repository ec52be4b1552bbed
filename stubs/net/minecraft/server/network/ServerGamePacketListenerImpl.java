// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerGamePacketListener;

public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    protected ServerGamePacketListenerImpl() {
    }

    public void send(Packet<?> packet) {
        throw new UnsupportedOperationException("stand-in");
    }
}
