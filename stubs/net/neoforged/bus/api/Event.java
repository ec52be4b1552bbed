// Stand-in for NeoForge's class of this name: declares only what the mod calls (see README, stubs/).
package net.neoforged.bus.api;

public abstract class Event {
    /** Set through {@link ICancellableEvent}. */
    boolean canceled;

    protected Event() {
    }
}
