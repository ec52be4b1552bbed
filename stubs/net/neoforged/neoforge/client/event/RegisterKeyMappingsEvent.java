// Stand-in for NeoForge's class of this name: declares only what the mod calls (see README, stubs/).
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public final class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping.Category> categories = new CopyOnWriteArrayList<>();
    private final List<KeyMapping> keyMappings = new CopyOnWriteArrayList<>();

    public void registerCategory(KeyMapping.Category category) {
        categories.add(Objects.requireNonNull(category, "category"));
    }

    public void register(KeyMapping key) {
        keyMappings.add(Objects.requireNonNull(key, "key"));
    }

    /** The mappings registered during this event, in order (read-only view), for the launcher. */
    public List<KeyMapping> keyMappings() {
        return Collections.unmodifiableList(keyMappings);
    }
}
