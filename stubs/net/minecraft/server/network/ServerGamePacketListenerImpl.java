// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.server.network;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.server.level.ServerPlayer;

/**
 * The server's end of the player's connection (both ends live in one process): command packets wait here for the
 * server tick; system messages go straight to the client's inbox.
 */
public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    private final ServerPlayer player;
    private final ClientPacketListener client;
    private final Queue<String> commands = new ConcurrentLinkedQueue<>();

    public ServerGamePacketListenerImpl(ServerPlayer player, ClientPacketListener client) {
        this.player = player;
        this.client = client;
    }

    /** Dropped: the client reads the same world. */
    public void send(Packet<?> packet) {
    }

    /** Queues the command for the next server tick. */
    public void handleChatCommand(ServerboundChatCommandPacket packet) {
        commands.add(packet.command());
    }

    /** Runs the queued commands as the player; the server calls it once per tick. */
    public void tick() {
        String command;
        while ((command = commands.poll()) != null) {
            player.level().getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        }
    }

    /** Delivers a system message (chat, or the action bar when {@code overlay}) to the client's inbox. */
    public void sendSystemMessage(Component message, boolean overlay) {
        client.handleSystemMessage(message, overlay);
    }
}
