// Stand-in for Forge's type of this name: declares only what the mod calls (see README, stubs/).
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.bus.EventBus;

public interface TickEvent {
    interface ClientTickEvent extends TickEvent {
        record Post() implements ClientTickEvent {
            public static final EventBus<Post> BUS = new EventBus<>();
        }
    }

    interface ServerTickEvent extends TickEvent {
        record Post(MinecraftServer server) implements ServerTickEvent {
            public static final EventBus<Post> BUS = new EventBus<>();
        }
    }
}
