// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.TagKey;

public abstract class Fluid {
    final Set<TagKey<Fluid>> tags;
    private final FluidState defaultState;

    Fluid(Set<TagKey<Fluid>> tags) {
        this.tags = tags;
        this.defaultState = new FluidState(this);
    }

    /** The fluid's one state here: the stand-in keeps no levels (a source, or nothing for EMPTY). */
    public FluidState defaultFluidState() {
        return defaultState;
    }
}
