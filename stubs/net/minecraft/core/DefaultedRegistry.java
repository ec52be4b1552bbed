// Stand-in for Minecraft's interface of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.core;

/** A registry whose unknown keys and values fall back to a default entry (air for blocks and items). */
public interface DefaultedRegistry<T> extends Registry<T> {
}
