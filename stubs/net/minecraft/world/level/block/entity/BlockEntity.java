// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;

/** A block's data, kept as SNBT text ({@code {}} until something is written). */
public class BlockEntity {
    private volatile String data = "{}";

    /** Null: nothing is sent, the client reads the same world. */
    public Packet<?> getUpdatePacket() {
        return null;
    }

    /**
     * Unlike the game, no block id or position is added.
     */
    public CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        return new CompoundTag(data);
    }

    /** Replaces the data with the input's tag. */
    public void loadWithComponents(ValueInput input) {
        data = ((TagValueInput) input).tag().toString();
    }
}
