// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The client's view of the world the server level holds. Its loaded chunks are those within the view distance of
 * its player (server tickets do not reach it); reads in other chunks give air.
 */
public class ClientLevel extends Level {
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    /** A client level over the same world as {@code world}. */
    public ClientLevel(Level world) {
        super(world);
    }

    /** Adds the local player: the loaded chunks follow it. */
    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        for (Entity entity : entities) {
            if (chunkDistance(entity, chunkX, chunkZ) <= VIEW_DISTANCE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return hasChunkAt(pos) ? super.getBlockState(pos) : Blocks.AIR.defaultBlockState();
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return hasChunkAt(pos) ? super.getBlockEntity(pos) : null;
    }
}
