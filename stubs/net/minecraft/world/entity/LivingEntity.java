// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

public abstract class LivingEntity extends Entity {
    protected LivingEntity() {
    }

    public ItemStack getMainHandItem() {
        throw new UnsupportedOperationException("stand-in");
    }
}
