// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/**
 * A named property with a fixed list of values; equal when class, name and values are equal. The values are listed
 * with the usual default first, so a block's first state is its usual default state.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String getName() {
        return name;
    }

    /** The value as a block state string writes it. */
    public abstract String getName(T value);

    public List<T> getPossibleValues() {
        return values;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass()
                && ((Property<?>) o).name.equals(name) && ((Property<?>) o).values.equals(values);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + values.hashCode();
    }
}
