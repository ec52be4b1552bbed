// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;

public final class EnumProperty<T extends Enum<T>> extends Property<T> {
    EnumProperty(String name, List<T> values) {
        super(name, values);
    }

    /** The lower-case constant name, e.g. {@code north}. */
    @Override
    public String getName(T value) {
        return value.name().toLowerCase(Locale.ROOT);
    }
}
