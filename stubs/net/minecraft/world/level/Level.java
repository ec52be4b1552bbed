// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.TagValueInput;

/**
 * The overworld over one shared {@link WorldStorage}: the server level makes the world, the client level reads
 * the same one. Which chunks are loaded depends on the side ({@link #hasChunk}).
 */
public abstract class Level implements LevelAccessor {
    /** Chunks within this distance (in chunks, a square) of a player are in its view, on both sides. */
    protected static final int VIEW_DISTANCE = 10;

    private static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("minecraft", "dimension")),
                    Identifier.fromNamespaceAndPath("minecraft", "overworld"));
    private static final BlockPos WORLD_SPAWN = new BlockPos(0, -60, 0);

    private final WorldStorage storage;

    /** A level over a new world. */
    protected Level() {
        this.storage = new WorldStorage();
    }

    /** A level over the same world as {@code world}. */
    protected Level(Level world) {
        this.storage = world.storage;
    }

    /** The distance in chunks (the larger of x and z) between the entity's chunk and the chunk (x, z). */
    protected static int chunkDistance(Entity entity, int chunkX, int chunkZ) {
        ChunkPos pos = entity.chunkPosition();
        return Math.max(Math.abs(pos.x() - chunkX), Math.abs(pos.z() - chunkZ));
    }

    /**
     * Always the overworld here; in the game each level answers its own dimension.
     */
    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    public abstract boolean isClientSide();

    /** Null when the position holds no block entity. */
    public BlockEntity getBlockEntity(BlockPos pos) {
        return storage.getBlockEntity(pos);
    }

    /**
     * Stand-in only (no game equivalent): replaces the data of the block entity at {@code pos} with the tag's text,
     * as {@code setblock} and {@code fill} do with {@code {...}}. Nothing happens where there is no block entity.
     */
    public void setBlockEntityData(BlockPos pos, CompoundTag tag) {
        BlockEntity entity = getBlockEntity(pos);
        if (entity != null) {
            entity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, registryAccess(), tag));
        }
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return storage.getBlockState(pos);
    }

    /**
     * Without {@link Block#UPDATE_KNOWN_SHAPE} in the flags, a change also updates the shapes of the six neighbours
     * (fences, panes and walls join); no other flag does anything: no block updates or drops.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        boolean changed = storage.setBlock(pos, state);
        if (changed && (flags & Block.UPDATE_KNOWN_SHAPE) == 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighbour = Block.relative(pos, direction);
                storage.setBlock(neighbour, Block.updateFromNeighbourShapes(getBlockState(neighbour), this, neighbour));
            }
        }
        return changed;
    }

    /**
     * A new, empty chunk on every call here; the game returns the level's own chunk at that
     * position.
     */
    public ChunkAccess getChunk(int chunkX, int chunkZ) {
        return new ChunkAccess() {
        };
    }

    @Override
    public int getMinY() {
        return WorldStorage.MIN_Y;
    }

    @Override
    public int getMaxY() {
        return WorldStorage.MAX_Y;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return WorldStorage.isOutsideBuildHeight(pos.getY());
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return WorldRegistries.INSTANCE.biomeAt(pos.getX(), pos.getZ());
    }

    /** 1 + the highest y in the column whose state counts for the type; the minimum y for an empty column. */
    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = storage.columnTop(x, z); y >= getMinY(); y--) {
            BlockState state = getBlockState(new BlockPos(x, y, z));
            boolean blocking = state.blocksMotion() || !state.getFluidState().isEmpty();
            // Every type but MOTION_BLOCKING skips leaves here; in the game WORLD_SURFACE counts
            // any block that is not air.
            if (blocking && (type == Heightmap.Types.MOTION_BLOCKING || !state.is(BlockTags.LEAVES))) {
                return y + 1;
            }
        }
        return getMinY();
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return hasChunk(Math.floorDiv(pos.getX(), 16), Math.floorDiv(pos.getZ(), 16));
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && hasChunkAt(pos);
    }

    /** Sounds are not played (stand-in). */
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume,
                          float pitch) {
    }

    public RegistryAccess registryAccess() {
        return WorldRegistries.INSTANCE;
    }

    /** The day time: it starts in the morning and the server advances it by 1 per tick. */
    public long getOverworldClockTime() {
        return storage.getDayTime();
    }

    /** From sunrise (23000) until nightfall (13000) of each day of 24000 ticks. */
    public boolean isBrightOutside() {
        long timeOfDay = Math.floorMod(storage.getDayTime(), 24000L);
        return timeOfDay < 13000 || timeOfDay >= 23000;
    }

    /** The world spawn. */
    public LevelData.RespawnData getRespawnData() {
        // A fixed spawn here; in the game the level data holds it, and /setworldspawn changes it.
        return new LevelData.RespawnData(new GlobalPos(OVERWORLD, WORLD_SPAWN));
    }

    /** One tick of the world's clock; the server level calls it once per server tick. */
    protected void advanceDayTime() {
        storage.advanceDayTime();
    }
}
