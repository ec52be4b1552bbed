// Stand-in for NeoForge's class of this name: declares only what the mod calls (see README, stubs/).
package net.neoforged.bus;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;

public final class EventBus implements IEventBus {
    private record Listener<T extends Event>(Class<T> eventType, Consumer<T> consumer) {
        void offer(Event event) {
            if (eventType.isInstance(event)) {
                consumer.accept(eventType.cast(event));
            }
        }
    }

    private final List<Listener<?>> listeners = new CopyOnWriteArrayList<>();

    @Override
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener<>(Objects.requireNonNull(eventType, "eventType"),
                Objects.requireNonNull(listener, "listener")));
    }

    /** Listeners registered for the event's class or a supertype of it; a cancelled event goes no further. */
    @Override
    public <T extends Event> T post(T event) {
        for (Listener<?> listener : listeners) {
            // No later listener sees a cancelled event here, unlike NeoForge listeners registered
            // to receive cancelled events.
            if (event instanceof ICancellableEvent cancellable && cancellable.isCanceled()) {
                break;
            }
            listener.offer(event);
        }
        return event;
    }
}
