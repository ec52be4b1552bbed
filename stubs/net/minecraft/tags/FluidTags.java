// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    public static final TagKey<Fluid> LAVA =
            TagKey.create(Registries.FLUID, Identifier.fromNamespaceAndPath("minecraft", "lava"));

    private FluidTags() {
    }
}
