// Stand-in for Minecraft's enum of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block;

/** Quarter turns clockwise seen from above, in order: the ordinal is the number of turns. */
public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90
}
