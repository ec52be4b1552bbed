// Stand-in for NeoForge's class of this name: declares only what the mod calls (see README, stubs/).
package net.neoforged.neoforge.client.event;

import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ClientChatReceivedEvent extends Event implements ICancellableEvent {
    private final Component message;

    private ClientChatReceivedEvent(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    /** A system message arriving on the client; a cancelled one is hidden. */
    public static final class System extends ClientChatReceivedEvent {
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
