// Stand-in for Fabric's class of this name: declares only what the mod calls (see README, stubs/).
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.Component;

public final class ClientReceiveMessageEvents {
    /** Each incoming system (game) message; the first listener returning false hides it and stops the rest. */
    public static final Event<AllowGame> ALLOW_GAME = new Event<>();

    private ClientReceiveMessageEvents() {
    }

    @FunctionalInterface
    public interface AllowGame {
        boolean allowReceiveGameMessage(Component message, boolean overlay);
    }
}
