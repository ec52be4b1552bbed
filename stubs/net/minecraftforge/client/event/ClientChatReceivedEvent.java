// Stand-in for Forge's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraftforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;

public abstract class ClientChatReceivedEvent {
    private final Component message;

    private ClientChatReceivedEvent(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    /** A system message arriving on the client; a listener cancelling it hides it. */
    public static final class System extends ClientChatReceivedEvent {
        public static final CancellableEventBus<System> BUS = new CancellableEventBus<>();

        private final boolean overlay;

        public System(Component message, boolean overlay) {
            super(message);
            this.overlay = overlay;
        }

        /** True for the action bar. */
        public boolean isOverlay() {
            return overlay;
        }
    }
}
