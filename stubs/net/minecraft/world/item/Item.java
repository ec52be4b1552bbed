// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.item;

/** Registered in BuiltInRegistries.ITEM by Items. */
public class Item {
    Item() {
    }
}
