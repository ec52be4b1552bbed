// Stand-in for Forge's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.bus.EventBus;

public abstract class ClientPlayerNetworkEvent {
    private ClientPlayerNetworkEvent() {
    }

    /** The local player has joined a world or a server. */
    public static final class LoggingIn extends ClientPlayerNetworkEvent {
        public static final EventBus<LoggingIn> BUS = new EventBus<>();
    }

    /** The local player is leaving. */
    public static final class LoggingOut extends ClientPlayerNetworkEvent {
        public static final EventBus<LoggingOut> BUS = new EventBus<>();
    }
}
