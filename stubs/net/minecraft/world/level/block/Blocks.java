// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.level.block;

import static net.minecraft.world.level.block.Block.Trait.BLOCK_ENTITY;
import static net.minecraft.world.level.block.Block.Trait.IN_SHADE;
import static net.minecraft.world.level.block.Block.Trait.JUNGLE_LOG;
import static net.minecraft.world.level.block.Block.Trait.LAVA;
import static net.minecraft.world.level.block.Block.Trait.NOT_SOLID;
import static net.minecraft.world.level.block.Block.Trait.ON_BLOCK;
import static net.minecraft.world.level.block.Block.Trait.ON_FLOOR;
import static net.minecraft.world.level.block.Block.Trait.ON_SOIL;
import static net.minecraft.world.level.block.Block.Trait.ON_SOIL_OR_SAND;
import static net.minecraft.world.level.block.Block.Trait.ON_WALL;
import static net.minecraft.world.level.block.Block.Trait.PARTIAL;
import static net.minecraft.world.level.block.Block.Trait.REPLACEABLE;
import static net.minecraft.world.level.block.Block.Trait.SAND;
import static net.minecraft.world.level.block.Block.Trait.SOIL;
import static net.minecraft.world.level.block.Block.Trait.WATER;
import static net.minecraft.world.level.block.state.properties.BlockStateProperties.*;

import java.util.List;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block.Trait;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * The stand-in's blocks, registered in BuiltInRegistries.BLOCK under the game's ids when this class loads: the ids
 * the mod names, the surface classes of map_area and survey_terrain, and the building families (every X_stairs
 * has its X_slab and a full block of its material). Tags are the game's member lists for these blocks.
 */
public final class Blocks {
    /**
     * Registers only the block ids named below, most as plain Block instances whose Trait set
     * stands in for behaviour that the game gives through its own block subclasses (grass,
     * liquids, doors, signs, leaves, saplings, torches and others); only walls, fences and panes,
     * stairs, slabs, vines, multiface blocks and cocoa get their own stub classes here.
     */
    public static final Block AIR;
    public static final Block SNOW;

    private static final List<String> WOODS = List.of(
            "oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "pale_oak", "crimson", "warped");
    private static final List<String> COLOURS = List.of("white", "orange", "magenta", "light_blue", "yellow", "lime",
            "pink", "gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black");
    /** Stone and brick families with stairs, slab and wall; the material is X, Xs (bricks, tiles) or X_block. */
    private static final List<String> WALLED_FAMILIES = List.of("cobblestone", "mossy_cobblestone", "stone_brick",
            "mossy_stone_brick", "brick", "sandstone", "red_sandstone", "granite", "diorite", "andesite",
            "cobbled_deepslate", "polished_deepslate", "deepslate_brick", "deepslate_tile", "tuff", "polished_tuff",
            "tuff_brick", "mud_brick", "blackstone", "polished_blackstone", "polished_blackstone_brick", "nether_brick",
            "red_nether_brick", "end_stone_brick", "prismarine");
    private static final List<String> FAMILIES = List.of("stone", "smooth_sandstone", "smooth_red_sandstone",
            "polished_granite", "polished_diorite", "polished_andesite", "prismarine_brick", "dark_prismarine",
            "quartz", "smooth_quartz", "purpur");
    private static final List<String> SMALL_FLOWERS = List.of("dandelion", "poppy", "blue_orchid", "allium",
            "azure_bluet", "red_tulip", "orange_tulip", "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower",
            "lily_of_the_valley", "torchflower");
    private static final List<String> TALL_FLOWERS = List.of("sunflower", "lilac", "rose_bush", "peony");
    private static final List<String> ORES = List.of(
            "coal", "iron", "copper", "gold", "redstone", "emerald", "lapis", "diamond");

    static {
        Set<Trait> air = Set.of(Trait.AIR, REPLACEABLE, NOT_SOLID);
        AIR = block("air", air);
        block("cave_air", air);
        block("void_air", air);
        tag(block("water", Set.of(WATER, REPLACEABLE, NOT_SOLID), LEVEL), BlockTags.REPLACEABLE_BY_TREES);
        block("lava", Set.of(LAVA, REPLACEABLE, NOT_SOLID), LEVEL);

        // Ground, rock and ice: the surface classes of map_area and survey_terrain.
        block("grass_block", Set.of(SOIL), SNOWY);
        block("podzol", Set.of(SOIL), SNOWY);
        block("mycelium", Set.of(), SNOWY);
        for (String soil : List.of("dirt", "coarse_dirt", "rooted_dirt", "moss_block", "mud")) {
            block(soil, Set.of(SOIL));
        }
        block("farmland", Set.of(SOIL, PARTIAL), MOISTURE);
        block("dirt_path", Set.of(PARTIAL));
        block("sand", Set.of(SAND));
        block("red_sand", Set.of(SAND));
        full("stone", "cobblestone", "clay", "gravel", "sandstone", "red_sandstone", "andesite", "diorite", "granite",
                "tuff", "calcite", "bedrock", "terracotta", "netherrack", "end_stone", "blackstone", "smooth_basalt",
                "dripstone_block", "obsidian", "magma_block", "snow_block", "ice", "packed_ice", "blue_ice");
        for (String pillar : List.of("deepslate", "basalt", "polished_basalt", "quartz_pillar", "purpur_pillar",
                "bone_block", "hay_block")) {
            block(pillar, Set.of(), AXIS);
        }
        for (String ore : ORES) {
            Property<?>[] lit = ore.equals("redstone") ? new Property<?>[]{LIT} : new Property<?>[0];
            block(ore + "_ore", Set.of(), lit);
            block("deepslate_" + ore + "_ore", Set.of(), lit);
            full(ore + "_block");
        }
        full("nether_gold_ore", "nether_quartz_ore");
        SNOW = block("snow", Set.of(REPLACEABLE, NOT_SOLID), LAYERS);
        for (String mushroom : List.of("brown_mushroom_block", "red_mushroom_block", "mushroom_stem")) {
            Block block = block(mushroom, Set.of(), DOWN, EAST, NORTH, SOUTH, UP, WEST);
            BlockState state = block.defaultBlockState();
            for (BooleanProperty face : PipeBlock.PROPERTY_BY_DIRECTION.values()) {
                state = state.setValue(face, true);
            }
            block.registerDefaultState(state);
        }

        // Stone and brick families, and a few more full blocks.
        for (String base : WALLED_FAMILIES) {
            family(base);
            register(base + "_wall", new WallBlock());
        }
        FAMILIES.forEach(Blocks::family);
        full("chiseled_stone_bricks", "cracked_stone_bricks", "smooth_stone", "glowstone", "sea_lantern", "bookshelf",
                "crafting_table");
        register("smooth_stone_slab", new SlabBlock());

        // Wood: per type planks, logs, stairs, slab, fence, gate, door, trapdoor, button, sign, leaves, sapling.
        for (String wood : WOODS) {
            boolean nether = wood.equals("crimson") || wood.equals("warped");
            String log = nether ? "_stem" : "_log";
            String bark = nether ? "_hyphae" : "_wood";
            Set<Trait> logTraits = wood.equals("jungle") ? Set.of(JUNGLE_LOG) : Set.of();
            for (String id : List.of(wood + log, wood + bark, "stripped_" + wood + log, "stripped_" + wood + bark)) {
                tag(block(id, logTraits, AXIS), BlockTags.LOGS);
            }
            family(wood);
            register(wood + "_fence", new CrossCollisionBlock(false));
            block(wood + "_fence_gate", Set.of(PARTIAL), HORIZONTAL_FACING, IN_WALL, OPEN, POWERED);
            door(wood);
            block(wood + "_button", Set.of(NOT_SOLID), ATTACH_FACE, HORIZONTAL_FACING, POWERED);
            block(wood + "_sign", Set.of(PARTIAL, BLOCK_ENTITY), ROTATION_16, WATERLOGGED);
            if (!nether) {
                Block leaves = block(wood + "_leaves", Set.of(), DISTANCE, PERSISTENT, WATERLOGGED);
                leaves.registerDefaultState(leaves.defaultBlockState().setValue(DISTANCE, 7));
                tag(leaves, BlockTags.LEAVES, BlockTags.REPLACEABLE_BY_TREES);
            }
            if (!nether && !wood.equals("mangrove")) {
                tag(block(wood + "_sapling", Set.of(NOT_SOLID, ON_SOIL), STAGE), BlockTags.SAPLINGS);
            }
        }
        tag(get("cherry_leaves"), BlockTags.FLOWERS);
        full("mangrove_roots");
        door("iron");
        register("nether_brick_fence", new CrossCollisionBlock(false));
        block("stone_button", Set.of(NOT_SOLID), ATTACH_FACE, HORIZONTAL_FACING, POWERED);
        block("polished_blackstone_button", Set.of(NOT_SOLID), ATTACH_FACE, HORIZONTAL_FACING, POWERED);
        block("lever", Set.of(NOT_SOLID), ATTACH_FACE, HORIZONTAL_FACING, POWERED);

        // Glass, panes and bars; wool, concrete and terracotta colours.
        full("glass", "tinted_glass");
        register("glass_pane", new CrossCollisionBlock(true));
        register("iron_bars", new CrossCollisionBlock(true));
        for (String colour : COLOURS) {
            full(colour + "_wool", colour + "_concrete", colour + "_terracotta", colour + "_stained_glass");
            register(colour + "_stained_glass_pane", new CrossCollisionBlock(true));
        }

        // Plants and what grows on walls.
        for (String flower : SMALL_FLOWERS) {
            tag(block(flower, Set.of(NOT_SOLID, ON_SOIL)), BlockTags.FLOWERS);
        }
        for (String flower : TALL_FLOWERS) {
            tag(block(flower, Set.of(NOT_SOLID, ON_SOIL), DOUBLE_BLOCK_HALF), BlockTags.FLOWERS,
                    BlockTags.REPLACEABLE_BY_TREES);
        }
        for (String grass : List.of("short_grass", "fern")) {
            tag(block(grass, Set.of(NOT_SOLID, ON_SOIL, REPLACEABLE)), BlockTags.REPLACEABLE_BY_TREES);
        }
        for (String grass : List.of("tall_grass", "large_fern")) {
            tag(block(grass, Set.of(NOT_SOLID, ON_SOIL, REPLACEABLE), DOUBLE_BLOCK_HALF), BlockTags.REPLACEABLE_BY_TREES);
        }
        tag(block("dead_bush", Set.of(NOT_SOLID, ON_SOIL_OR_SAND, REPLACEABLE)), BlockTags.REPLACEABLE_BY_TREES);
        tag(block("leaf_litter", Set.of(NOT_SOLID, REPLACEABLE), HORIZONTAL_FACING, SEGMENT_AMOUNT),
                BlockTags.REPLACEABLE_BY_TREES);
        block("moss_carpet", Set.of(NOT_SOLID, ON_BLOCK));
        block("brown_mushroom", Set.of(NOT_SOLID, ON_FLOOR, IN_SHADE));
        block("red_mushroom", Set.of(NOT_SOLID, ON_FLOOR, IN_SHADE));
        block("cobweb", Set.of(NOT_SOLID));
        tag(register("vine", new VineBlock()), BlockTags.REPLACEABLE_BY_TREES);
        tag(register("glow_lichen", new MultifaceBlock()), BlockTags.REPLACEABLE_BY_TREES);
        register("sculk_vein", new MultifaceBlock());
        register("cocoa", new CocoaBlock());

        // Lights, ladders and hanging things.
        for (String prefix : List.of("", "soul_")) {
            block(prefix + "torch", Set.of(NOT_SOLID, ON_FLOOR));
            block(prefix + "wall_torch", Set.of(NOT_SOLID, ON_WALL), HORIZONTAL_FACING);
            block(prefix + "lantern", Set.of(PARTIAL), HANGING, WATERLOGGED);
        }
        block("candle", Set.of(NOT_SOLID, ON_FLOOR), CANDLES, LIT, WATERLOGGED);
        block("ladder", Set.of(NOT_SOLID, ON_WALL), HORIZONTAL_FACING, WATERLOGGED);
        block("pointed_dripstone", Set.of(PARTIAL), DRIPSTONE_THICKNESS, VERTICAL_DIRECTION, WATERLOGGED);

        // Blocks with a block entity.
        block("chest", Set.of(PARTIAL, BLOCK_ENTITY), HORIZONTAL_FACING, CHEST_TYPE, WATERLOGGED);
        block("barrel", Set.of(BLOCK_ENTITY), FACING, OPEN);
        block("furnace", Set.of(BLOCK_ENTITY), HORIZONTAL_FACING, LIT);
        block("spawner", Set.of(BLOCK_ENTITY));
        for (String command : List.of("command_block", "chain_command_block", "repeating_command_block")) {
            block(command, Set.of(BLOCK_ENTITY), CONDITIONAL, FACING);
        }
        block("structure_block", Set.of(BLOCK_ENTITY), STRUCTUREBLOCK_MODE);
        block("jigsaw", Set.of(BLOCK_ENTITY), ORIENTATION);

        // The items follow: loading Items registers one per block id (a read that loads the class, nothing more).
        Item loadItems = Items.STICK;
    }

    private Blocks() {
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", id), block);
    }

    private static Block block(String id, Set<Trait> traits, Property<?>... properties) {
        return register(id, new Block(traits, properties));
    }

    /** Full cubes with no properties; ids already registered are left as they are. */
    private static void full(String... ids) {
        for (String id : ids) {
            if (!BuiltInRegistries.BLOCK.containsKey(Identifier.fromNamespaceAndPath("minecraft", id))) {
                block(id, Set.of());
            }
        }
    }

    /** Stairs and slab, and the material's full block: X_planks for wood, else X, Xs or X_block. */
    private static void family(String base) {
        if (WOODS.contains(base)) {
            full(base + "_planks");
        } else if (base.endsWith("brick") || base.endsWith("tile")) {
            full(base + "s");
        } else {
            full(base.equals("quartz") || base.equals("purpur") ? base + "_block" : base);
        }
        register(base + "_stairs", new StairBlock());
        register(base + "_slab", new SlabBlock());
    }

    private static void door(String material) {
        block(material + "_door", Set.of(PARTIAL), HORIZONTAL_FACING, DOUBLE_BLOCK_HALF, DOOR_HINGE, OPEN, POWERED);
        block(material + "_trapdoor", Set.of(PARTIAL), HORIZONTAL_FACING, HALF, OPEN, POWERED, WATERLOGGED);
    }

    private static Block get(String id) {
        return BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("minecraft", id));
    }

    @SafeVarargs
    private static Block tag(Block block, TagKey<Block>... tags) {
        // Tags are put straight into the block's own set while this class loads, so they hold from
        // the first lookup; in the game, block tags are not set by Blocks but bound from tag data
        // when data is loaded.
        block.tags.addAll(List.of(tags));
        return block;
    }
}
