// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec2;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;

    protected ServerPlayer() {
    }

    public ServerLevel level() {
        throw new UnsupportedOperationException("stand-in");
    }

    public ChunkPos chunkPosition() {
        throw new UnsupportedOperationException("stand-in");
    }

    public Vec2 getRotationVector() {
        throw new UnsupportedOperationException("stand-in");
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        throw new UnsupportedOperationException("stand-in");
    }
}
