// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class Level implements LevelAccessor {
    protected Level() {
    }

    public ResourceKey<Level> dimension() {
        throw new UnsupportedOperationException("stand-in");
    }

    /** Null when the position holds no block entity. */
    public BlockEntity getBlockEntity(BlockPos pos) {
        throw new UnsupportedOperationException("stand-in");
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        throw new UnsupportedOperationException("stand-in");
    }

    public ChunkAccess getChunk(int chunkX, int chunkZ) {
        throw new UnsupportedOperationException("stand-in");
    }

    @Override
    public int getMinY() {
        throw new UnsupportedOperationException("stand-in");
    }

    @Override
    public int getMaxY() {
        throw new UnsupportedOperationException("stand-in");
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        throw new UnsupportedOperationException("stand-in");
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        throw new UnsupportedOperationException("stand-in");
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        throw new UnsupportedOperationException("stand-in");
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        throw new UnsupportedOperationException("stand-in");
    }

    public boolean isClientSide() {
        throw new UnsupportedOperationException("stand-in");
    }

    public boolean isLoaded(BlockPos pos) {
        throw new UnsupportedOperationException("stand-in");
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        throw new UnsupportedOperationException("stand-in");
    }

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
                          float pitch) {
        throw new UnsupportedOperationException("stand-in");
    }

    public RegistryAccess registryAccess() {
        throw new UnsupportedOperationException("stand-in");
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        throw new UnsupportedOperationException("stand-in");
    }
}
