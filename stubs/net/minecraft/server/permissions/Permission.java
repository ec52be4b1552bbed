// Stand-in for Minecraft's type of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.server.permissions;

/** A permission a player may hold; the stand-in knows the game's command levels (2 = gamemasters). */
public final class Permission {
    private final int commandLevel;

    Permission(int commandLevel) {
        this.commandLevel = commandLevel;
    }
}
