// Stand-in for Minecraft's interface of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends HolderLookup<T> {
    Set<Identifier> keySet();

    boolean containsKey(Identifier id);

    T getValue(Identifier id);

    Identifier getKey(T value);

    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    Optional<HolderSet.Named<T>> get(TagKey<T> tag);

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        if (!(registry instanceof MappedRegistry<V> mapped)) {
            throw new UnsupportedOperationException("stand-in: only a MappedRegistry takes registrations");
        }
        mapped.register(id, value);
        return value;
    }
}
