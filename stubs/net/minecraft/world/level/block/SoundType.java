// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public class SoundType {
    /** None: the stand-in plays no sounds (Level.playSound does nothing). */
    public SoundEvent getPlaceSound() {
        // Always null here, while the game's returns the block's place sound.
        return null;
    }
}
