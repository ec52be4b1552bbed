// Stand-in for Minecraft's type of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.server.permissions;

/** A permission a player may hold: an operator holds every one, another player none (see PermissionSet). */
public final class Permission {
    Permission() {
    }
}
