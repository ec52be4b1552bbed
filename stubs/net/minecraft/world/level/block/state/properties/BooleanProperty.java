// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class BooleanProperty extends Property<Boolean> {
    /**
     * Minecraft lists true first; here false comes first as the usual default.
     */
    BooleanProperty(String name) {
        super(name, List.of(false, true));
    }

    @Override
    public String getName(Boolean value) {
        return value.toString();
    }
}
