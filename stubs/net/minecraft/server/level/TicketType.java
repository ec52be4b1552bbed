// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.server.level;

/** A chunk ticket's type; the public constructor comes with the project's TicketTypes (spec 1.7). */
public final class TicketType {
    TicketType() {
    }
}
