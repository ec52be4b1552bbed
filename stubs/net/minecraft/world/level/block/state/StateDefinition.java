// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block.state;

import java.util.Collection;

import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    StateDefinition() {
    }

    public Collection<Property<?>> getProperties() {
        throw new UnsupportedOperationException("stand-in");
    }
}
