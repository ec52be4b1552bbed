// Stand-in for Fabric's class of this name: declares only what the mod calls (see README, stubs/).
package net.fabricmc.fabric.api.event;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike Fabric's Event, this has no invoker().
 */
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(Objects.requireNonNull(listener, "listener"));
    }

    /** The registered listeners in registration order (read-only view), for the launcher to call. */
    public List<T> listeners() {
        return Collections.unmodifiableList(listeners);
    }
}
