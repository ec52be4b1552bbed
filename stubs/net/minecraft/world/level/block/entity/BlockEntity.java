// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block.entity;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.storage.ValueInput;

public class BlockEntity {
    /** May be null: nothing to send. */
    public Packet<?> getUpdatePacket() {
        throw new UnsupportedOperationException("stand-in");
    }

    public void loadWithComponents(ValueInput input) {
        throw new UnsupportedOperationException("stand-in");
    }
}
