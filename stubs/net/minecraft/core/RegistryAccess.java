// Stand-in for Minecraft's interface of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey);
}
