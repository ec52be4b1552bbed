// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.FluidTags;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid(Set.of()) { };
    /**
     * Water has no tags here, so is(tag) is false for every tag, unlike Minecraft's water.
     */
    public static final Fluid WATER = new Fluid(Set.of()) { };
    public static final Fluid LAVA = new Fluid(Set.of(FluidTags.LAVA)) { };

    private Fluids() {
    }
}
