// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client.multiplayer;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * The client's end of the connection to the server player. Command packets go to the server; the system messages
 * the server sends wait in an inbox that the launcher drains on the client thread ({@link #pollMessage}).
 */
public class ClientPacketListener {
    /** A system message as it reached the client: chat, or the action bar when {@code overlay}. */
    public record Message(Component message, boolean overlay) {
    }

    private final ServerGamePacketListenerImpl server;
    private final Queue<Message> inbox = new ConcurrentLinkedQueue<>();

    /** Connects to {@code player}: sets its {@code connection} to the server end of this one. */
    public ClientPacketListener(ServerPlayer player) {
        this.server = new ServerGamePacketListenerImpl(player, this);
        player.connection = server;
    }

    /** A {@link ServerboundChatCommandPacket} goes to the server's queue; other packets are dropped. */
    public void send(Packet<?> packet) {
        if (packet instanceof ServerboundChatCommandPacket command) {
            server.handleChatCommand(command);
        }
    }

    /** Stand-in only: the server end delivers a system message here. */
    public void handleSystemMessage(Component message, boolean overlay) {
        inbox.add(new Message(message, overlay));
    }

    /** Stand-in only: the oldest message not yet taken, or null. */
    public Message pollMessage() {
        return inbox.poll();
    }
}
