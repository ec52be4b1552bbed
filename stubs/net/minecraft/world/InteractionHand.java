// Stand-in for Minecraft's enum of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND
}
