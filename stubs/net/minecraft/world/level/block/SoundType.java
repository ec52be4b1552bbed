// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public SoundEvent getPlaceSound() {
        throw new UnsupportedOperationException("stand-in");
    }
}
