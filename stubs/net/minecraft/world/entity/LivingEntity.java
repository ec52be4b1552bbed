// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private volatile ItemStack mainHand = ItemStack.EMPTY;

    protected LivingEntity(Level level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    /** An empty stack when the hand is empty. */
    public ItemStack getMainHandItem() {
        return mainHand;
    }

    /** Stand-in for the launcher's {@code give}: sets the held stack. */
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        // Any hand sets the main-hand stack here.
        mainHand = stack;
    }
}
