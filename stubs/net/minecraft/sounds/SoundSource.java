// Stand-in for Minecraft's enum of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS
}
