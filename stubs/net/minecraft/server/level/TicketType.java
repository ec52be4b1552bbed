// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.server.level;

/** A chunk ticket's type: its timeout in ticks (0 = never) and flags; the stand-in accepts any type. */
public record TicketType(long timeout, int flags) {
    public static final int FLAG_LOADING = 2;
}
