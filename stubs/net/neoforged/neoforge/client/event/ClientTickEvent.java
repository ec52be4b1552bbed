// Stand-in for NeoForge's class of this name: declares only what the mod calls (see README, stubs/).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    private ClientTickEvent() {
    }

    /** The end of a client tick. */
    public static final class Post extends ClientTickEvent {
    }
}
