// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client.player;

import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public PermissionSet permissions() {
        throw new UnsupportedOperationException("stand-in");
    }
}
