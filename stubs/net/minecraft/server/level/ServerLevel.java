// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.datafixers.util.Pair;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * The server's level: it makes the world that the client level reads. Loaded chunks: those in a player's view,
 * those held by tickets, and those asked for by {@link #getChunk} until the next tick.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;

    /** The overworld of {@code server}, over a new flat world. */
    public ServerLevel(MinecraftServer server) {
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunkSource.hasChunk(chunkX, chunkZ);
    }

    /** Loads the chunk at once; unless a player or a ticket holds it, it is dropped at the next tick. */
    @Override
    public ChunkAccess getChunk(int chunkX, int chunkZ) {
        chunkSource.request(chunkX, chunkZ);
        return super.getChunk(chunkX, chunkZ);
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** The players of the server who are in this level. */
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() == this) {
                players.add(player);
            }
        }
        return players;
    }

    /** The players whose view holds the chunk (only those at its edge when {@code onlyOnEdge}). */
    List<ServerPlayer> playersViewing(int chunkX, int chunkZ, boolean onlyOnEdge) {
        List<ServerPlayer> viewing = new ArrayList<>();
        for (ServerPlayer player : players()) {
            int distance = chunkDistance(player, chunkX, chunkZ);
            if (onlyOnEdge ? distance == VIEW_DISTANCE : distance <= VIEW_DISTANCE) {
                viewing.add(player);
            }
        }
        return viewing;
    }

    /** One server tick: chunks asked for by getChunk are released, and the day time advances. */
    public void tick() {
        chunkSource.tick();
        advanceDayTime();
    }

    /**
     * Samples the biomes around {@code origin} every {@code horizontalStep} blocks across a square of
     * {@code radius} and every {@code verticalStep} blocks of height; the nearest matching sample, or null.
     */
    public Pair<BlockPos, Holder<Biome>> findClosestBiome3d(Predicate<Holder<Biome>> biomes, BlockPos origin,
            int radius, int horizontalStep, int verticalStep) {
        Pair<BlockPos, Holder<Biome>> nearest = null;
        long nearestDistance = Long.MAX_VALUE;
        int steps = radius / horizontalStep;
        int below = (origin.getY() - getMinY()) / verticalStep;
        int above = (getMaxY() - origin.getY()) / verticalStep;
        for (int i = -steps; i <= steps; i++) {
            for (int j = -steps; j <= steps; j++) {
                for (int k = -below; k <= above; k++) {
                    long dx = (long) i * horizontalStep;
                    long dy = (long) k * verticalStep;
                    long dz = (long) j * horizontalStep;
                    long distance = dx * dx + dy * dy + dz * dz;
                    if (distance >= nearestDistance) {
                        continue;
                    }
                    BlockPos pos = new BlockPos(origin.getX() + (int) dx, origin.getY() + (int) dy,
                            origin.getZ() + (int) dz);
                    Holder<Biome> biome = getBiome(pos);
                    if (biomes.test(biome)) {
                        nearest = new Pair<>(pos, biome);
                        nearestDistance = distance;
                    }
                }
            }
        }
        return nearest;
    }

    /** The nearest placed structure of a tag (see {@link ChunkGenerator}); null when none or no such tag. */
    public BlockPos findNearestMapStructure(TagKey<Structure> structureTag, BlockPos origin, int radiusChunks,
            boolean skipKnownStructures) {
        return registryAccess().lookupOrThrow(Registries.STRUCTURE).get(structureTag)
                .map(set -> chunkSource.getGenerator().findNearestMapStructure(this, set, origin, radiusChunks,
                        skipKnownStructures))
                .map(Pair::getFirst)
                .orElse(null);
    }

    /** Particles are not shown (stand-in). */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        // Always 0, where the game returns how many players the particles were sent to.
        return 0;
    }

    /** Particles are not shown (stand-in). */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean overrideLimiter,
            boolean alwaysShow, double x, double y, double z, int count, double xDist, double yDist, double zDist,
            double speed) {
        // Always false, where the game tells whether the particles went to that player.
        return false;
    }
}
