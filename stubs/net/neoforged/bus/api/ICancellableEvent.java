// Stand-in for NeoForge's interface of this name: declares only what the mod calls (see README, stubs/).
package net.neoforged.bus.api;

/** Implemented only by subclasses of {@link Event}. */
public interface ICancellableEvent {
    default void setCanceled(boolean canceled) {
        ((Event) this).canceled = canceled;
    }

    default boolean isCanceled() {
        return ((Event) this).canceled;
    }
}
