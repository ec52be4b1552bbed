// Stand-in for Forge's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.fml.event.IModBusEvent;

public final class RegisterKeyMappingsEvent implements IModBusEvent {
    private final List<KeyMapping> keyMappings = new CopyOnWriteArrayList<>();

    public static EventBus<RegisterKeyMappingsEvent> getBus(BusGroup group) {
        return IModBusEvent.getBus(group, RegisterKeyMappingsEvent.class);
    }

    public void register(KeyMapping key) {
        keyMappings.add(Objects.requireNonNull(key, "key"));
    }

    /** The mappings registered during this event, in order (read-only view), for the launcher. */
    public List<KeyMapping> keyMappings() {
        return Collections.unmodifiableList(keyMappings);
    }
}
