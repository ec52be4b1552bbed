// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;

public final class ClientboundBlockUpdatePacket implements Packet<ClientGamePacketListener> {
    /** The packet is dropped (the client reads the same world), so the position and state are not kept. */
    public ClientboundBlockUpdatePacket(BlockPos pos, BlockState blockState) {
    }
}
