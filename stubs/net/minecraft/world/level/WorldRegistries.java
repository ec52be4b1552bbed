// Stand-in for the game's world-generation registries: the biome and structure ids and the biome map.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;

/** The registries a level reaches through {@code registryAccess()}: biomes and structures (with their tags). */
final class WorldRegistries implements RegistryAccess {
    private static final List<String> BIOMES = List.of(
            "the_void", "plains", "sunflower_plains", "snowy_plains", "ice_spikes", "desert", "swamp",
            "mangrove_swamp", "forest", "flower_forest", "birch_forest", "dark_forest", "pale_garden",
            "old_growth_birch_forest", "old_growth_pine_taiga", "old_growth_spruce_taiga", "taiga", "snowy_taiga",
            "savanna", "savanna_plateau", "windswept_hills", "windswept_gravelly_hills", "windswept_forest",
            "windswept_savanna", "jungle", "sparse_jungle", "bamboo_jungle", "badlands", "eroded_badlands",
            "wooded_badlands", "meadow", "cherry_grove", "grove", "snowy_slopes", "frozen_peaks", "jagged_peaks",
            "stony_peaks", "river", "frozen_river", "beach", "snowy_beach", "stony_shore", "warm_ocean",
            "lukewarm_ocean", "deep_lukewarm_ocean", "ocean", "deep_ocean", "cold_ocean", "deep_cold_ocean",
            "frozen_ocean", "deep_frozen_ocean", "mushroom_fields", "dripstone_caves", "lush_caves", "deep_dark",
            "nether_wastes", "warped_forest", "crimson_forest", "soul_sand_valley", "basalt_deltas", "the_end",
            "end_highlands", "end_midlands", "small_end_islands", "end_barrens");

    private static final List<String> STRUCTURES = List.of(
            "village_plains", "village_desert", "village_savanna", "village_snowy", "village_taiga", "mineshaft",
            "shipwreck", "ocean_ruin_cold", "ocean_ruin_warm", "stronghold", "desert_pyramid", "jungle_pyramid",
            "swamp_hut", "igloo", "pillager_outpost", "mansion", "monument", "ancient_city", "trail_ruins",
            "trial_chambers");

    private static final Map<String, List<String>> STRUCTURE_TAGS = Map.of(
            "village", List.of("village_plains", "village_desert", "village_savanna", "village_snowy",
                    "village_taiga"),
            "mineshaft", List.of("mineshaft"),
            "shipwreck", List.of("shipwreck"),
            "ocean_ruin", List.of("ocean_ruin_cold", "ocean_ruin_warm"));

    /** A biome region: x and z ranges (inclusive), all heights. */
    private record Region(String biome, int minX, int maxX, int minZ, int maxZ) {
        boolean contains(int x, int z) {
            return x >= minX && x <= maxX && z >= minZ && z <= maxZ;
        }
    }

    /** The biome map: plains everywhere except these regions, all within 1600 blocks of the spawn (0, 0). */
    private static final List<Region> REGIONS = List.of(
            new Region("desert", 400, 800, -200, 200),
            new Region("forest", -800, -400, -200, 200),
            new Region("snowy_plains", -200, 200, -1200, -800),
            new Region("ocean", -200, 200, 800, 1200));

    /** Made after the lists above, which its constructor reads. */
    static final WorldRegistries INSTANCE = new WorldRegistries();

    private final Fixed<Biome> biomes = new Fixed<>(Registries.BIOME);
    private final Fixed<Structure> structures = new Fixed<>(Registries.STRUCTURE);

    private WorldRegistries() {
        for (String id : BIOMES) {
            biomes.add(id, new Biome());
        }
        for (String id : STRUCTURES) {
            structures.add(id, new Structure() {
            });
        }
        STRUCTURE_TAGS.forEach(structures::addTag);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
        if (registryKey.equals(Registries.BIOME)) {
            return (Registry<T>) biomes;
        }
        if (registryKey.equals(Registries.STRUCTURE)) {
            return (Registry<T>) structures;
        }
        throw new IllegalStateException("Missing registry: " + registryKey);
    }

    /** The biome at a position of the overworld. */
    Holder<Biome> biomeAt(int x, int z) {
        // Plains unless a region holds the position, and a later region in the list would win over
        // an earlier one. This is a fixed map, unlike the game, which picks each biome from its
        // world generator's noise.
        String biome = "plains";
        for (Region region : REGIONS) {
            if (region.contains(x, z)) {
                biome = region.biome();
            }
        }
        return biomes.holder(biome);
    }

    /** A registry with a fixed set of entries and tags, all in the {@code minecraft} namespace. */
    private static final class Fixed<T> implements Registry<T> {
        private final ResourceKey<? extends Registry<T>> key;
        private final Map<Identifier, Holder.Reference<T>> entries = new LinkedHashMap<>();
        private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

        Fixed(ResourceKey<? extends Registry<T>> key) {
            this.key = key;
        }

        void add(String path, T value) {
            Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
            entries.put(id, new Holder.Reference<>(ResourceKey.create(key, id), value));
        }

        void addTag(String path, List<String> members) {
            List<Holder<T>> contents = new ArrayList<>();
            for (String member : members) {
                contents.add(holder(member));
            }
            TagKey<T> tag = TagKey.create(key, Identifier.fromNamespaceAndPath("minecraft", path));
            tags.put(tag, new HolderSet.Named<>(List.copyOf(contents)));
        }

        Holder.Reference<T> holder(String path) {
            return entries.get(Identifier.fromNamespaceAndPath("minecraft", path));
        }

        @Override
        public Set<Identifier> keySet() {
            return Collections.unmodifiableSet(entries.keySet());
        }

        @Override
        public boolean containsKey(Identifier id) {
            return entries.containsKey(id);
        }

        @Override
        public T getValue(Identifier id) {
            Holder.Reference<T> reference = entries.get(id);
            return reference == null ? null : reference.value();
        }

        @Override
        public Identifier getKey(T value) {
            for (Holder.Reference<T> reference : entries.values()) {
                if (reference.value() == value) {
                    return reference.unwrapKey().orElseThrow().identifier();
                }
            }
            return null;
        }

        @Override
        public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
            Holder.Reference<T> reference = entries.get(key.identifier());
            return reference != null && reference.is(key) ? Optional.of(reference) : Optional.empty();
        }

        @Override
        public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
            // Only the four structure tags are ever added. A biome tag, or any other unknown tag,
            // gives an empty Optional here, unlike the game, which loads biome tags from its data.
            return Optional.ofNullable(tags.get(tag));
        }
    }
}
