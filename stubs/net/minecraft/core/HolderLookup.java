// Stand-in for Minecraft's interface of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.core;

/** A lookup of one registry's entries; a {@link Registry} is one. */
public interface HolderLookup<T> {
    /** A source of lookups; a {@link RegistryAccess} is one. */
    interface Provider {
    }
}
