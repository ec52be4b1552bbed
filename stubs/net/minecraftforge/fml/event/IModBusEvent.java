// Stand-in for Forge's interface of this name: declares only what the mod calls (see README, stubs/).
package net.minecraftforge.fml.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;

/** An event posted on a mod's bus group: one bus per group and event class. */
public interface IModBusEvent {
    static <T extends IModBusEvent> EventBus<T> getBus(BusGroup group, Class<T> type) {
        @SuppressWarnings("unchecked")
        EventBus<T> bus = (EventBus<T>) ModBuses.BUSES.computeIfAbsent(List.of(group, type), k -> new EventBus<>());
        return bus;
    }
}

/** The buses of {@link IModBusEvent#getBus}, by (group, event class). */
final class ModBuses {
    static final Map<List<Object>, EventBus<?>> BUSES = new ConcurrentHashMap<>();

    private ModBuses() {
    }
}
