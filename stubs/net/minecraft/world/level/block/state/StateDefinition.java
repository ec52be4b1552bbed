// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.state.properties.Property;

/** An owner's properties in name order and its states, one object per value tuple, made on demand. */
public final class StateDefinition<O, S> {
    /** Makes the state of a value tuple (values in property order). */
    interface Factory<O, S> {
        S create(O owner, StateDefinition<O, S> definition, List<Comparable<?>> values);
    }

    private final O owner;
    private final List<Property<?>> properties;
    private final Factory<O, S> factory;
    private final Map<List<Comparable<?>>, S> states = new ConcurrentHashMap<>();

    StateDefinition(O owner, Property<?>[] properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = Arrays.stream(properties).sorted(Comparator.comparing(Property::getName)).toList();
        this.factory = factory;
    }

    public Collection<Property<?>> getProperties() {
        return properties;
    }

    /** The first state: every property at its first value, which is its usual default. */
    public S any() {
        List<Comparable<?>> values = new ArrayList<>();
        for (Property<?> property : properties) {
            values.add(property.getPossibleValues().getFirst());
        }
        return state(values);
    }

    int indexOf(Property<?> property) {
        return properties.indexOf(property);
    }

    /** The one state of these values. */
    S state(List<Comparable<?>> values) {
        // States are made on first request here, while Minecraft's StateDefinition builds every
        // state when it is constructed.
        return states.computeIfAbsent(List.copyOf(values), key -> factory.create(owner, this, key));
    }
}
