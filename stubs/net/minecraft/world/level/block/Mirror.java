// Stand-in for Minecraft's enum of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block;

/** LEFT_RIGHT swaps north and south, FRONT_BACK swaps east and west. */
public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK
}
