// Stand-in for NeoForge's class of this name: declares only what the mod calls (see README, stubs/).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    private ClientPlayerNetworkEvent() {
    }

    /** The local player has joined a world or a server. */
    public static final class LoggingIn extends ClientPlayerNetworkEvent {
    }

    /** The local player is leaving. */
    public static final class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
