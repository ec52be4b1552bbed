// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** The registries start empty; the stand-in's content is registered into them by a later issue. */
public final class BuiltInRegistries {
    private static final Identifier AIR = Identifier.fromNamespaceAndPath("minecraft", "air");

    public static final DefaultedRegistry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK, AIR);
    public static final DefaultedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM, AIR);
    public static final Registry<TicketType> TICKET_TYPE = new MappedRegistry<>(Registries.TICKET_TYPE);

    private BuiltInRegistries() {
    }
}
