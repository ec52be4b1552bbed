// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.server.level;

import java.util.List;
import java.util.function.Predicate;

import com.mojang.datafixers.util.Pair;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;

public class ServerLevel extends Level {
    protected ServerLevel() {
    }

    /** Null when no biome matches within the radius. */
    public Pair<BlockPos, Holder<Biome>> findClosestBiome3d(Predicate<Holder<Biome>> biomes, BlockPos origin,
            int radius, int horizontalStep, int verticalStep) {
        throw new UnsupportedOperationException("stand-in");
    }

    /** Null when none is found. */
    public BlockPos findNearestMapStructure(HolderSet<Structure> structures, BlockPos origin, int radiusChunks,
            boolean skipKnownStructures) {
        throw new UnsupportedOperationException("stand-in");
    }

    /** Null when none is found. */
    public BlockPos findNearestMapStructure(TagKey<Structure> structureTag, BlockPos origin, int radiusChunks,
            boolean skipKnownStructures) {
        throw new UnsupportedOperationException("stand-in");
    }

    public ServerChunkCache getChunkSource() {
        throw new UnsupportedOperationException("stand-in");
    }

    public List<ServerPlayer> players() {
        throw new UnsupportedOperationException("stand-in");
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        throw new UnsupportedOperationException("stand-in");
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean overrideLimiter,
            boolean alwaysShow, double x, double y, double z, int count, double xDist, double yDist, double zDist,
            double speed) {
        throw new UnsupportedOperationException("stand-in");
    }
}
