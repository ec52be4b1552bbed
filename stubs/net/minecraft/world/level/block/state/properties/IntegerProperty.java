// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block.state.properties;

import java.util.stream.IntStream;

public final class IntegerProperty extends Property<Integer> {
    /**
     * Unlike Minecraft, there is no check that min is at least 0 and below max.
     */
    IntegerProperty(String name, int min, int max) {
        super(name, IntStream.rangeClosed(min, max).boxed().toList());
    }

    @Override
    public String getName(Integer value) {
        return value.toString();
    }
}
