// Stand-in for NeoForge's class of this name: declares only what the mod calls (see README, stubs/).
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

/** Posted once per registry; {@link #register} acts only for this event's registry. */
public final class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public <R> RegisterEvent(ResourceKey<? extends Registry<R>> registryKey, Registry<R> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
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
