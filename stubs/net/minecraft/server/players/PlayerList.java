// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.server.players;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

/** The players on the server, in the order they joined. */
public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public PlayerList() {
    }

    public List<ServerPlayer> getPlayers() {
        // Read-only here; the game returns its own list.
        return Collections.unmodifiableList(players);
    }

    /** Null when no player has the UUID. */
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** Stand-in for a join: adds the player. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
    }

    /** Stand-in for a leave: removes the player. */
    public void remove(ServerPlayer player) {
        players.remove(player);
    }
}
