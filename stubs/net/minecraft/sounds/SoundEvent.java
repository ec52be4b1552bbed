// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.sounds;

/** No sound is played (stand-in): a sound event is known by its registry id alone (SoundEvents). */
public final class SoundEvent {
    SoundEvent() {
    }
}
