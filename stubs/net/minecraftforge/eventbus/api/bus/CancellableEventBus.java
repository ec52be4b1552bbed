// Stand-in for Forge's type of this name: declares only what the mod calls (see README, stubs/).
package net.minecraftforge.eventbus.api.bus;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public final class CancellableEventBus<T> {
    private final List<Predicate<T>> listeners = new CopyOnWriteArrayList<>();

    /** A listener returning {@code true} cancels the event. */
    public void addListener(Predicate<T> listener) {
        listeners.add(Objects.requireNonNull(listener, "listener"));
    }

    /** Calls the listeners in registration order until one cancels; returns whether one did. */
    public boolean post(T event) {
        for (Predicate<T> listener : listeners) {
            if (listener.test(event)) {
                return true;
            }
        }
        return false;
    }
}
