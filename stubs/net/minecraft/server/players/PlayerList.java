// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    protected PlayerList() {
    }

    public List<ServerPlayer> getPlayers() {
        throw new UnsupportedOperationException("stand-in");
    }

    /** Null when no player has the UUID. */
    public ServerPlayer getPlayer(UUID uuid) {
        throw new UnsupportedOperationException("stand-in");
    }
}
