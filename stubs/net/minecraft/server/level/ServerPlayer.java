// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelData;

/** The server's player. Its system messages go through {@link #connection} to the client's inbox. */
public class ServerPlayer extends Player implements CommandSource {
    /** Null until the client connects. */
    public ServerGamePacketListenerImpl connection;
    private volatile boolean operator;
    /** The respawn point a bed gave the player. */
    public record RespawnConfig(LevelData.RespawnData respawnData) {
    }

    public ServerPlayer(ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    /** Null: the stand-in world has no bed to sleep in. */
    public RespawnConfig getRespawnConfig() {
        return null;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /** A chat message to the client. */
    @Override
    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** A message to the client: chat, or the action bar when {@code overlay}. */
    public void sendSystemMessage(Component message, boolean overlay) {
        ServerGamePacketListenerImpl connection = this.connection;
        if (connection != null) {
            connection.sendSystemMessage(message, overlay);
        }
    }

    /** True: the stand-in world keeps the game's default rules, so command feedback is on. */
    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    /** True, as in the game: a player is always told its commands' failures. */
    @Override
    public boolean acceptsFailure() {
        return true;
    }

    /** True, as in the game for a player. */
    @Override
    public boolean shouldInformAdmins() {
        return true;
    }

    /** All permissions for an operator; none of the command levels otherwise. */
    public PermissionSet permissions() {
        return operator ? PermissionSet.ALL_PERMISSIONS : PermissionSet.NO_PERMISSIONS;
    }

    /** Stand-in only: makes the player an operator or takes it away (the launcher's and the tests' flag). */
    public void setOperator(boolean operator) {
        this.operator = operator;
    }

    /** The player as a command source: at its position and rotation, in its level, with its permissions. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), getRotationVector(), level(), permissions(), getName(),
                level().getServer()).withEntity(this);
    }
}
