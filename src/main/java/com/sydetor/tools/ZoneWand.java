package com.sydetor.tools;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** The zone wand is the vanilla stick: the mod registers no item. */
final class ZoneWand {

    private ZoneWand() {
    }

    static boolean isWand(ItemStack stack) {
        // Only the item is checked; any stick counts, whatever its name or stack size.
        return stack.is(Items.STICK);
    }
}
