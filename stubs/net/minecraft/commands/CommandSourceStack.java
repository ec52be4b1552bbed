// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * Holds the source, position, level, permissions, server and entity it is built with. Unlike
 * Minecraft's class, sendSuccess takes a ready Component with no logging flag and never informs
 * admins. sendFailure forwards the message unstyled.
 */
public class CommandSourceStack {
    private final CommandSource source;
    private final Vec3 position;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final PermissionSet permissions;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level,
            PermissionSet permissions, Component displayName, MinecraftServer server) {
        this(source, position, rotation, level, permissions, displayName, server, null);
    }

    private CommandSourceStack(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level,
            PermissionSet permissions, Component displayName, MinecraftServer server, Entity entity) {
        this.source = source;
        this.position = position;
        this.rotation = rotation;
        this.level = level;
        this.permissions = permissions;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    public CommandSourceStack withEntity(Entity entity) {
        return new CommandSourceStack(source, position, rotation, level, permissions, displayName, server, entity);
    }

    Vec3 getPosition() {
        return position;
    }

    ServerLevel getLevel() {
        return level;
    }

    PermissionSet permissions() {
        return permissions;
    }

    MinecraftServer getServer() {
        return server;
    }

    /** The entity {@code @s} names; null for a source without one. */
    Entity getEntity() {
        return entity;
    }

    void sendSuccess(Component message) {
        if (source.acceptsSuccess()) {
            source.sendSystemMessage(message);
        }
    }

    void sendFailure(Component message) {
        if (source.acceptsFailure()) {
            source.sendSystemMessage(message);
        }
    }
}
