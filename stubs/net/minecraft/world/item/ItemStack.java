// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.item;

public final class ItemStack {
    public boolean isEmpty() {
        throw new UnsupportedOperationException("stand-in");
    }

    public Item getItem() {
        throw new UnsupportedOperationException("stand-in");
    }
}
