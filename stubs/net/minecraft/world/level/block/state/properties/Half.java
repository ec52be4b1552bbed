// Stand-in for Minecraft's enum of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block.state.properties;

public enum Half {
    TOP,
    BOTTOM
}
