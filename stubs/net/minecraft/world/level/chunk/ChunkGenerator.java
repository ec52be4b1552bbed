// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.chunk;

import java.util.List;

import com.mojang.datafixers.util.Pair;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;

/** The world's generator, as far as it places structures: a short fixed list of them. */
public final class ChunkGenerator {
    /** A structure placed in the world: its id and position. */
    private record PlacedStructure(String id, BlockPos pos) {
    }

    /** The structures of the world, a few hundred blocks around the spawn (and one stronghold farther out). */
    private static final List<PlacedStructure> STRUCTURES = List.of(
            new PlacedStructure("village_plains", new BlockPos(250, -60, 320)),
            new PlacedStructure("desert_pyramid", new BlockPos(600, -60, 40)),
            new PlacedStructure("village_desert", new BlockPos(700, -60, -150)),
            new PlacedStructure("mineshaft", new BlockPos(-150, -40, 180)),
            new PlacedStructure("pillager_outpost", new BlockPos(-300, -60, -350)),
            new PlacedStructure("village_snowy", new BlockPos(-100, -60, -950)),
            new PlacedStructure("shipwreck", new BlockPos(60, -60, 1000)),
            new PlacedStructure("ocean_ruin_cold", new BlockPos(-120, -60, 1100)),
            new PlacedStructure("stronghold", new BlockPos(1100, -50, 1100)));

    /** The nearest placed structure in the set within {@code radiusChunks} chunks of the origin, or null. */
    public Pair<BlockPos, Holder<Structure>> findNearestMapStructure(ServerLevel level, HolderSet<Structure> structures,
            BlockPos origin, int radiusChunks, boolean skipKnownStructures) {
        Registry<Structure> registry = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        ChunkPos originChunk = ChunkPos.containing(origin);
        Pair<BlockPos, Holder<Structure>> nearest = null;
        long nearestDistance = Long.MAX_VALUE;
        // A fixed list stands in for Minecraft's search of structure placements, and
        // skipKnownStructures is ignored.
        for (PlacedStructure placed : STRUCTURES) {
            ChunkPos chunk = ChunkPos.containing(placed.pos());
            if (Math.max(Math.abs(chunk.x() - originChunk.x()), Math.abs(chunk.z() - originChunk.z())) > radiusChunks) {
                continue;
            }
            ResourceKey<Structure> key =
                    ResourceKey.create(Registries.STRUCTURE, Identifier.fromNamespaceAndPath("minecraft", placed.id()));
            Holder<Structure> holder = registry.get(key).orElseThrow();
            if (!structures.contains(holder)) {
                continue;
            }
            long dx = placed.pos().getX() - origin.getX();
            long dz = placed.pos().getZ() - origin.getZ();
            if (dx * dx + dz * dz < nearestDistance) {
                nearest = new Pair<>(placed.pos(), holder);
                nearestDistance = dx * dx + dz * dz;
            }
        }
        return nearest;
    }
}
