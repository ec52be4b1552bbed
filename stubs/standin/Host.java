// Stand-in host: boots the world, the server and the player for the launcher and the tests (see README, stubs/).
package standin;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * One world, one server and one player. In order: {@link #start} (a new flat world and its server, ticking),
 * {@link #join} (the player, and the client's level, player and connection), {@link #leave}, {@link #stop}.
 * The server's tick listeners ({@code server().addTickListener}) may be added at any time.
 */
public final class Host {
    /** The player: an operator named {@code Player}, at the spawn, facing south. */
    public static final String PLAYER_NAME = "Player";
    public static final double SPAWN_X = 0.5;
    public static final double SPAWN_Y = -60;
    public static final double SPAWN_Z = 0.5;

    private final MinecraftServer server;
    private final UUID playerId = UUID.randomUUID();
    private ServerPlayer serverPlayer;
    private LocalPlayer localPlayer;

    private Host(MinecraftServer server) {
        this.server = server;
    }

    /** A new world with its server, started: an {@link IntegratedServer} when single player, else a plain one. */
    public static Host start(boolean singleplayer) {
        Host host = new Host(singleplayer ? new IntegratedServer() : new DedicatedServer());
        host.server.start();
        return host;
    }

    public MinecraftServer server() {
        return server;
    }

    /**
     * The player joins: the server player is added at the spawn, the local player gets the same UUID, name and
     * position, and {@code mc} gets a client level over the same world, the local player, the connection and (single
     * player) the server.
     */
    public void join(Minecraft mc) {
        serverPlayer = new ServerPlayer(server.overworld(), playerId, PLAYER_NAME);
        serverPlayer.setOperator(true);
        serverPlayer.setPos(SPAWN_X, SPAWN_Y, SPAWN_Z);
        server.getPlayerList().placeNewPlayer(serverPlayer);
        ClientPacketListener connection = new ClientPacketListener(serverPlayer);

        ClientLevel level = new ClientLevel(server.overworld());
        localPlayer = new LocalPlayer(level, serverPlayer);
        localPlayer.setPos(SPAWN_X, SPAWN_Y, SPAWN_Z);
        level.addEntity(localPlayer);

        mc.level = level;
        mc.player = localPlayer;
        mc.setConnection(connection);
        mc.setSingleplayerServer(server instanceof IntegratedServer integrated ? integrated : null);
    }

    /** The player leaves: the server drops it and {@code mc}'s level, player, connection and server are cleared. */
    public void leave(Minecraft mc) {
        server.getPlayerList().remove(serverPlayer);
        mc.level = null;
        mc.player = null;
        mc.setConnection(null);
        mc.setSingleplayerServer(null);
    }

    /** Stops the server and waits for its thread. */
    public void stop() {
        server.halt();
    }

    /** Null before {@link #join}. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** Null before {@link #join}. */
    public LocalPlayer localPlayer() {
        return localPlayer;
    }
}
