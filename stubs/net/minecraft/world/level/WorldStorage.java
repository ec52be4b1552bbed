// Stand-in for the game's chunk storage: the one world that the server level and the client level share.
package net.minecraft.world.level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block states by position over a flat generator (bedrock at y -64, dirt at -63..-62, grass at -61, air above),
 * block entities, and the day time. Safe for reads from any thread; writes are serialized.
 */
final class WorldStorage {
    static final int MIN_Y = -64;
    static final int MAX_Y = 319;
    /** The highest block of the generated layers. */
    static final int GENERATED_TOP = -61;
    /** Day time of a new world: the morning. */
    static final long START_DAY_TIME = 1000;

    private final Map<Long, BlockState> blocks = new ConcurrentHashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new ConcurrentHashMap<>();
    /** Per column (x, z): the highest y ever set, so heightmaps need not scan the whole height. */
    private final Map<Long, Integer> columnTops = new ConcurrentHashMap<>();
    private volatile long dayTime = START_DAY_TIME;

    static boolean isOutsideBuildHeight(int y) {
        return y < MIN_Y || y > MAX_Y;
    }

    BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.asLong());
        // Outside the build height this gives plain air; the game's level gives void air there.
        return state != null ? state : generated(pos.getY());
    }

    /** Stores the state; false when the position is outside the world or already holds it. */
    synchronized boolean setBlock(BlockPos pos, BlockState state) {
        if (isOutsideBuildHeight(pos.getY())) {
            return false;
        }
        long key = pos.asLong();
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        blocks.put(key, state);
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(key);
        }
        columnTops.merge(column(pos.getX(), pos.getZ()), pos.getY(), Math::max);
        return true;
    }

    /** The block entity of a block that has one, made with {@code {}} on first use; otherwise null. */
    synchronized BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY()) || !getBlockState(pos).hasBlockEntity()) {
            return null;
        }
        // Made on first read here; the game makes a block entity when its block is placed.
        return blockEntities.computeIfAbsent(pos.asLong(), key -> new BlockEntity());
    }

    /** The highest y in the column that may hold a non-air block. */
    int columnTop(int x, int z) {
        return Math.max(GENERATED_TOP, columnTops.getOrDefault(column(x, z), GENERATED_TOP));
    }

    long getDayTime() {
        return dayTime;
    }

    synchronized void advanceDayTime() {
        dayTime++;
    }

    private static long column(int x, int z) {
        return (long) x << 32 | (z & 0xFFFFFFFFL);
    }

    private static BlockState generated(int y) {
        if (y == MIN_Y) {
            return Layers.BEDROCK;
        }
        if (y > MIN_Y && y < GENERATED_TOP) {
            return Layers.DIRT;
        }
        if (y == GENERATED_TOP) {
            return Layers.GRASS_BLOCK;
        }
        return Layers.AIR;
    }

    /** The generator's states, looked up once the block registry is filled. */
    private static final class Layers {
        static final BlockState AIR = state("air");
        static final BlockState BEDROCK = state("bedrock");
        static final BlockState DIRT = state("dirt");
        static final BlockState GRASS_BLOCK = state("grass_block");

        private static BlockState state(String id) {
            return BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("minecraft", id)).defaultBlockState();
        }
    }
}
