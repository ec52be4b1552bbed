// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Registers, when it loads, an item per block id (after the blocks: see Blocks), then diamond and the stick. */
public final class Items {
    /** The empty hand's item. */
    static final Item AIR;
    /** The zone wand. */
    public static final Item STICK;

    static {
        // Every block gets an item, unlike the game: water has none.
        for (Identifier id : List.copyOf(BuiltInRegistries.BLOCK.keySet())) {
            Registry.register(BuiltInRegistries.ITEM, id, new Item());
        }
        register("diamond");
        STICK = register("stick");
        AIR = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("minecraft", "air"));
    }

    private Items() {
    }

    private static Item register(String id) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.fromNamespaceAndPath("minecraft", id), new Item());
    }
}
