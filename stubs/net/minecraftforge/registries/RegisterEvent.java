// Stand-in for Forge's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraftforge.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;

/** Posted once per registry; {@link #register} acts only for this event's registry. */
public final class RegisterEvent {
    private static final Map<BusGroup, EventBus<RegisterEvent>> BUSES = new ConcurrentHashMap<>();

    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public <R> RegisterEvent(ResourceKey<? extends Registry<R>> registryKey, Registry<R> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    /** The RegisterEvent bus of this bus group (one per group). */
    public static EventBus<RegisterEvent> getBus(BusGroup group) {
        return BUSES.computeIfAbsent(group, g -> new EventBus<>());
    }

    public <T> void register(ResourceKey<? extends Registry<T>> key, Identifier id, Supplier<T> value) {
        if (!registryKey.equals(key)) {
            return;
        }
        @SuppressWarnings("unchecked")
        Registry<T> target = (Registry<T>) registry;
        Registry.register(target, id, value.get());
    }
}
