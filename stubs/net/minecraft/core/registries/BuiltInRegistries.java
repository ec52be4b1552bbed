// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The blocks and items are registered when Blocks and Items load, which reading these registries brings about. */
public final class BuiltInRegistries {
    private static final Identifier AIR = Identifier.fromNamespaceAndPath("minecraft", "air");

    public static final DefaultedRegistry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK, AIR);
    public static final DefaultedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM, AIR);
    public static final Registry<TicketType> TICKET_TYPE = new MappedRegistry<>(Registries.TICKET_TYPE);

    static {
        // A read that loads Blocks: it registers the blocks, then loads Items, which registers the items.
        Block loadBlocks = Blocks.AIR;
    }

    private BuiltInRegistries() {
    }
}
