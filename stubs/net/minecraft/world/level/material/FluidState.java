// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    public boolean isEmpty() {
        throw new UnsupportedOperationException("stand-in");
    }

    public boolean is(TagKey<Fluid> tag) {
        throw new UnsupportedOperationException("stand-in");
    }
}
