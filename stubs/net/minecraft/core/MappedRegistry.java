// Stand-in for Minecraft's class of this name: a registry held in maps (see README, stubs/).
package net.minecraft.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Entries by id and by value. With a default id (air for blocks and items) it answers as the game's defaulted
 * registries do: an unknown id gives the default's value and an unregistered value the default id. Without one
 * both give null.
 */
public final class MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final Identifier defaultKey;
    private final Map<Identifier, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new HashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> registryKey) {
        this(registryKey, null);
    }

    private volatile boolean frozen;

    public MappedRegistry(ResourceKey<? extends Registry<T>> registryKey, Identifier defaultKey) {
        this.registryKey = registryKey;
        this.defaultKey = defaultKey;
    }

    /** After mod loading nothing more may be registered. */
    public void freeze() {
        frozen = true;
    }

    void register(Identifier id, T value) {
        if (frozen) {
            throw new IllegalStateException("Registry is already frozen (trying to add key " + id + ")");
        }
        if (byLocation.containsKey(id)) {
            throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + registryKey);
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + registryKey);
        }
        ResourceKey<T> key = ResourceKey.create(registryKey, id);
        Holder.Reference<T> reference = new Holder.Reference<>(key, value);
        byLocation.put(id, reference);
        byKey.put(key, reference);
        byValue.put(value, reference);
    }

    @Override
    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byLocation.containsKey(id);
    }

    @Override
    public T getValue(Identifier id) {
        Holder.Reference<T> reference = byLocation.get(id);
        if (reference == null && defaultKey != null) {
            reference = byLocation.get(defaultKey);
        }
        return reference == null ? null : reference.value();
    }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        return reference == null ? defaultKey : reference.unwrapKey().orElseThrow().identifier();
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return Optional.ofNullable(byKey.get(key));
    }

    /** The mod looks tag sets up in the structure registry only; block tags are read through BlockState.is. */
    @Override
    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        // The game's registries answer with the tag's set, or an empty Optional for an unknown
        // tag; this one always throws.
        throw new UnsupportedOperationException("stand-in: this registry keeps no tag sets");
    }
}
