package com.sydetor.tools;

import net.minecraft.server.level.TicketType;

/** The chunk ticket type a build loads its chunks with, registered as {@code sydetor:reach}. */
final class TicketTypes {

    /** Loads its chunks, never times out and is not saved with the world. */
    static final TicketType REACH = new TicketType(0L, TicketType.FLAG_LOADING);

    /**
     * Holds only the constant; never instantiated.
     */
    private TicketTypes() {
    }
}
