/*
 * Scatters palette blocks over the open cells of a box: it reads and checks the arguments, then
 * inside context.execute hands BlockScatter a ScatterContext that answers its questions about the
 * world through the isOpen, hasFloor, hasCeiling, canAttach and accepts callbacks. Each accepted
 * spot gets a picked and oriented block state, stored in the context's placements map, while
 * rejected spots raise its skipped or unsupported counter. Only after scatter returns are the
 * budget charged and the hits' states written. describeResult then reads the same map and counters
 * to explain the outcome, so the context must outlive the scatter call.
 */
package com.sydetor.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

final class ScatterTool extends AbstractTool {

    /**
     * Upper bound on the length of the 'on' array, enforced in parseSupports; the schema's
     * maxItems for 'on' states the same 16.
     */
    static final int MAX_SUPPORTS = 16;

    /**
     * Registers the tool under the name "scatter" with a usage text and a JSON schema for its
     * arguments. run also accepts a single 'block' argument in place of 'palette', although the
     * schema lists only 'palette' as required.
     */
    ScatterTool(WorldQuery worldQuery) {
        super(worldQuery, "scatter", "Scatters small blocks naturally over surfaces: grass tufts "
                + "and flowers on a meadow, moss carpet, mushrooms, fallen leaves (minecraft:leaf_litter), candles, cobwebs, vines and glow lichen on walls, lanterns "
                + "hanging from ceilings... mode 'ground' (default) uses at most one spot per column "
                + "of the box: the highest free cell on top of a sturdy block, so caves and interiors "
                + "under a roof are left alone (all_surfaces=true tries every surface of each column); "
                + "'ceiling' hangs blocks under sturdy ceilings; 'wall' sticks them on the sides of "
                + "walls. The box must include the air where the blocks go (for the ground: the layer "
                + "just above it). Each spot is used "
                + "with probability 'density'. Blocks are fitted to their support: lanterns hang under "
                + "ceilings and stand on the ground, wall torches and ladders face away from their "
                + "wall, vines and glow lichen attach on the right side, tall plants get their upper "
                + "half. A block that cannot stay where it lands (a flower on stone, a mushroom in "
                + "full light, a vine on the ground) is skipped. "
                + "Only air is ever replaced (and small plants on the ground). The same seed gives the "
                + "same result. Example: "
                + "{\"min\":{\"x\":0,\"y\":64,\"z\":0},\"max\":{\"x\":30,\"y\":70,\"z\":30},"
                + "\"palette\":{\"blocks\":[{\"block\":\"minecraft:short_grass\",\"weight\":6},"
                + "{\"block\":\"minecraft:poppy\"},{\"block\":\"minecraft:dandelion\"}]},"
                + "\"density\":0.3}. Counts against the block limit.",
                """
                        {"type":"object","properties":{\
                        "min":{"type":"object","properties":{"x":{"type":"integer"},"y":{"type":"integer"},"z":{"type":"integer"}},"required":["x","y","z"]},\
                        "max":{"type":"object","properties":{"x":{"type":"integer"},"y":{"type":"integer"},"z":{"type":"integer"}},"required":["x","y","z"]},\
                        "mode":{"type":"string","enum":["ground","ceiling","wall"],"default":"ground"},\
                        "palette":{"type":"object","description":"Mixed blocks instead of one block, for natural-looking surfaces. mode 'random' (default) scatters the blocks by weight, like a wall of stone bricks with some cracked and mossy ones; 'gradient' goes from the first block at the bottom of the build to the last at the top, each taking a share of the height proportional to its weight (blend 0-1 mixes neighbours). scale 1-16 makes patches of that size (random only). seed changes the pattern. The pattern is fixed by position, so the same call always gives the same result.","properties":{\
                        "blocks":{"type":"array","minItems":1,"maxItems":32,"items":{"type":"object","properties":{"block":{"type":"string"},"weight":{"type":"number","description":"Relative share, default 1"}},"required":["block"]}},\
                        "mode":{"type":"string","enum":["random","gradient"]},\
                        "scale":{"type":"integer"},\
                        "blend":{"type":"number"},\
                        "seed":{"type":"integer"}},"required":["blocks"]},\
                        "density":{"type":"number","minimum":0,"maximum":1,"default":0.1,"description":"Chance that each spot gets a block."},\
                        "seed":{"type":"integer","default":0},\
                        "on":{"type":"array","maxItems":16,"items":{"type":"string"},"description":"Only these blocks serve as supports, e.g. [\\"minecraft:grass_block\\",\\"minecraft:moss_block\\"]. Default: any block with a sturdy face towards the spot."},\
                        "min_spacing":{"type":"integer","minimum":0,"maximum":8,"default":0,"description":"Smallest distance in blocks (diagonals count as 1) between two scattered blocks."},\
                        "max_count":{"type":"integer","minimum":1,"maximum":5000,"default":2000,"description":"Most blocks placed; when more spots qualify, the ones kept are spread evenly over the box."},\
                        "all_surfaces":{"type":"boolean","default":false,"description":"Ground mode: try every surface of each column, not only the highest (fills caves and floors under roofs too)."}},\
                        "required":["min","max","palette"]}""");
    }

    @Override
    protected String run(JsonObject args) {
        Cuboid box = Cuboid.of(ToolArgs.getCoord(args, "min"), ToolArgs.getCoord(args, "max"));
        BlockScatter.ScatterSurface mode = BlockScatter.ScatterSurface.parse(
                ToolArgs.getStringOrDefault(args, "mode", "ground"));
        // Only one of the two keys is needed; a key that is present but JSON null counts as
        // missing, just as an absent key does.
        if (isMissing(args, "palette") && isMissing(args, "block")) {
            throw new BuildException("Missing required argument 'palette' (the blocks to scatter, "
                    + "e.g. {\"blocks\":[{\"block\":\"minecraft:short_grass\",\"weight\":4},"
                    + "{\"block\":\"minecraft:poppy\"}]}).");
        }
        // The palette is given the box's lowest and highest y, the height range that the schema's
        // gradient mode spreads its blocks over.
        BlockPalette<BlockState> palette = BlockPaletteParser.parsePalette(
                args, "block", box.getMin().y(), box.getMax().y());
        double density = optNumber(args, "density", 0.1);
        // The seed is read as an int and widened to long; it drives both the scatter pattern and
        // the palette offsets in ScatterContext.
        long seed = ToolArgs.getIntOrDefault(args, "seed", 0);
        int minSpacing = ToolArgs.getIntOrDefault(args, "min_spacing", 0);
        int maxCount = ToolArgs.getIntOrDefault(args, "max_count", 2000);
        boolean allSurfaces = ToolArgs.getBoolean(args, "all_surfaces", false);
        List<BlockStates.BlockMatcher> supports = parseSupports(args);
        // All range checks happen here, before execute, so bad density, spacing or max_count
        // values fail without reading the world.
        BlockScatter.validateArgs(box, mode, density, minSpacing, maxCount);

        return context.execute("scatter", target -> {
            // The loaded check runs before any block is read or placed inside the box.
            target.checkAreaLoaded(box);
            ScatterContext scatterContext = new ScatterContext(target, box, mode, palette, seed, supports);
            List<BlockScatter.ScatterHit> hits = BlockScatter.scatter(
                    box, mode, density, seed, minSpacing, maxCount, allSurfaces, scatterContext);
            // Two-block plants place (and pay for) two blocks.
            int toPlace = 0;
            // Relies on accepts having stored an entry under every hit's position. Each entry
            // holds one or two states, so 10 hits that include 3 tall plants give toPlace = 13.
            for (BlockScatter.ScatterHit hit : hits) {
                toPlace += scatterContext.placements.get(hit.pos()).length;
            }
            // Both budget calls come before the first setBlock, so the whole batch is charged at
            // once rather than block by block.
            target.getBudget().checkAvailable(toPlace);
            target.getBudget().consume(toPlace);
            // A LinkedHashMap keeps block names in the order they were first placed, which is the
            // order the summary lists them.
            Map<String, Integer> byBlock = new LinkedHashMap<>();
            for (BlockScatter.ScatterHit hit : hits) {
                BlockState[] states = scatterContext.placements.get(hit.pos());
                BlockPos pos = ToolArgs.toBlockPos(hit.pos());
                // Index 0 goes at the spot itself and index 1, the upper half of a tall plant, at
                // the cell directly above it.
                for (int i = 0; i < states.length; i++) {
                    target.setBlock(pos.above(i), states[i]);
                }
                // Counted by the lower state's block, once per spot, so a tall plant adds 1 here
                // but 2 to toPlace.
                String name = BuiltInRegistries.BLOCK.getKey(states[0].getBlock()).toString();
                byBlock.merge(name, 1, Integer::sum);
            }
            return describeResult(target, box, mode, density, maxCount, toPlace, hits.size(),
                    byBlock, scatterContext);
        });
    }

    /**
     * Builds the message returned to the caller: 'blocks' is the number of states written and
     * 'spots' the number of hits kept.
     */
    private static String describeResult(BuildTarget target, Cuboid box, BlockScatter.ScatterSurface mode,
                                         double density, int maxCount, int blocks, int spots,
                                         Map<String, Integer> byBlock, ScatterContext scatterContext) {
        String where = switch (mode) {
            case GROUND -> "on the ground";
            case CEILING -> "under ceilings";
            case WALL -> "on walls";
        };
        StringBuilder sb = new StringBuilder();
        // For an empty result the reasons are tried in order: survival failures first, then the
        // 'on' filter, and only then a hint about where the box must lie.
        if (blocks == 0) {
            sb.append("Nothing scattered ").append(where).append(" in x ").append(box.getMin().x())
                    .append("..").append(box.getMax().x()).append(", y ").append(box.getMin().y()).append("..")
                    .append(box.getMax().y()).append(", z ").append(box.getMin().z()).append("..")
                    .append(box.getMax().z()).append(": ");
            if (scatterContext.skipped > 0) {
                sb.append(scatterContext.skipped).append(" spots were found but the blocks cannot stay "
                        + "there (flowers need grass or dirt, mushrooms shade, vines a wall or "
                        + "ceiling). Pick blocks that suit the surface.");
            } else if (scatterContext.unsupported > 0) {
                sb.append(scatterContext.unsupported).append(" spots were found, none on a block listed "
                        + "in 'on'.");
            } else {
                sb.append(switch (mode) {
                    case GROUND -> "no free spot on top of a sturdy block was kept; the box must "
                            + "include the air layer just above the ground";
                    case CEILING -> "no free spot right under a sturdy block was kept; the box must "
                            + "include the air layer under the ceiling";
                    case WALL -> "no free spot beside a sturdy wall was kept; the box must include "
                            + "the air along the wall";
                })
                        .append(density < 1 ? " (or raise density, now " + density + ")." : ".");
            }
            return sb.toString();
        }
        sb.append("Scattered ").append(blocks).append(" blocks ").append(where).append(": ");
        int i = 0;
        for (Map.Entry<String, Integer> e : byBlock.entrySet()) {
            // The i++ == 0 test puts a comma before every entry but the first, giving text like "6
            // minecraft:short_grass, 2 minecraft:poppy".
            sb.append(i++ == 0 ? "" : ", ").append(e.getValue()).append(' ').append(e.getKey());
        }
        // blocks exceeds spots only when at least one two-block plant was placed.
        sb.append(blocks > spots ? " (two-block plants count twice)." : ".");
        // placements holds every spot accepts approved, while hits holds only those the scatter
        // kept, so a larger map means max_count cut the list.
        if (scatterContext.placements.size() > spots) {
            sb.append(" max_count ").append(maxCount).append(" was reached: ")
                    .append(scatterContext.placements.size()).append(" spots qualified and ").append(spots)
                    .append(" were kept, spread evenly over the box.");
        }
        if (scatterContext.skipped > 0) {
            sb.append(' ').append(scatterContext.skipped).append(" spots skipped: the block cannot stay "
                    + "there (e.g. a flower on stone, a mushroom in full light).");
        }
        // Read after consume, so it already subtracts this call's blocks.
        sb.append(" Limit left: ").append(target.getBudget().remaining()).append('.');
        return sb.toString();
    }

    private static boolean isMissing(JsonObject args, String name) {
        return !args.has(name) || args.get(name).isJsonNull();
    }

    /**
     * An absent or null value yields the default. A non-number, such as the string "0.5", throws.
     * The range is checked later in validateArgs.
     */
    private static double optNumber(JsonObject args, String name, double def) {
        JsonElement elem = args.get(name);
        if (elem == null || elem.isJsonNull()) {
            return def;
        }
        if (!elem.isJsonPrimitive() || !elem.getAsJsonPrimitive().isNumber()) {
            throw new BuildException("Argument '" + name + "' must be a number.");
        }
        return elem.getAsDouble();
    }

    /**
     * Returns null when 'on' is absent, null or an empty array. Null means no support list, and
     * isSupported and accepts both test for it.
     */
    private static List<BlockStates.BlockMatcher> parseSupports(JsonObject args) {
        if (isMissing(args, "on")) {
            return null;
        }
        if (!args.get("on").isJsonArray()) {
            throw new BuildException("'on' must be an array of block ids, e.g. "
                    + "[\"minecraft:grass_block\",\"minecraft:moss_block\"].");
        }
        JsonArray array = args.getAsJsonArray("on");
        if (array.size() > MAX_SUPPORTS) {
            throw new BuildException("'on' lists at most " + MAX_SUPPORTS + " blocks, got "
                    + array.size() + ".");
        }
        List<BlockStates.BlockMatcher> matchers = new ArrayList<>(array.size());
        for (JsonElement element : array) {
            // Any JSON primitive passes this check, so a number or boolean is turned into its
            // string form by getAsString before it reaches parseMatcher.
            if (!element.isJsonPrimitive()) {
                throw new BuildException("'on' must hold block ids as strings, e.g. "
                        + "\"minecraft:grass_block\".");
            }
            matchers.add(BlockStates.parseMatcher(element.getAsString()));
        }
        return matchers.isEmpty() ? null : matchers;
    }

    /**
     * Maps a Face to the Direction constant of the same name, for example UP to UP; valueOf throws
     * IllegalArgumentException for a name with no matching Direction.
     */
    static Direction toDirection(Face face) {
        return Direction.valueOf(face.name());
    }

    /**
     * Answers the scatter grid's questions against the world through the {@link BuildTarget},
     * and picks, fits and remembers a block for every accepted spot.
     */
    static final class ScatterContext implements BlockScatter.ScatterFilter {
        private final BuildTarget world;
        private final Cuboid box;
        private final BlockScatter.ScatterSurface mode;
        private final BlockPalette<BlockState> palette;
        private final List<BlockStates.BlockMatcher> supports;
        // Offsets added to the palette pick coordinates, derived from the call's seed.
        private final int offsetX;
        private final int offsetZ;
        /**
         * A single mutable position reused by stateAt; isSupported passes it to isFaceSturdy, so
         * nothing may call stateAt between those two uses.
         */
        private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        /** The block (or both block states of a two-block plant) for every accepted spot. */
        final Map<GridOffset, BlockState[]> placements = new HashMap<>();
        /**
         * Spots rejected because the picked block could not stay, including tall plants that
         * lacked room; read by describeResult.
         */
        int skipped;
        /**
         * Spots rejected because the block they rest against is not in the 'on' list.
         */
        int unsupported;

        ScatterContext(BuildTarget world, Cuboid box, BlockScatter.ScatterSurface mode,
                       BlockPalette<BlockState> palette, long seed, List<BlockStates.BlockMatcher> supports) {
            this.world = world;
            this.box = box;
            this.mode = mode;
            this.palette = palette;
            this.supports = supports;
            // Multiplies the seed by a large odd constant, keeps the high bits with an unsigned
            // shift of 16, and reduces the result mod 2^20. Seed 0 gives offsets of 0 and 0, so
            // the palette then sees raw world coordinates.
            this.offsetX = Math.floorMod(seed * -7046029254386353131L >>> 16, 1 << 20);
            this.offsetZ = Math.floorMod(seed * -4417276706812531889L >>> 16, 1 << 20);
        }

        private BlockState stateAt(int x, int y, int z) {
            cursor.set(x, y, z);
            // Only x and z are tested, so cells above or below the box in its own columns are
            // always read from the world, even if their chunk is not loaded.
            boolean inBox = x >= box.getMin().x() && x <= box.getMax().x()
                    && z >= box.getMin().z() && z <= box.getMax().z();
            if (!inBox && !world.getReader().hasChunkAt(cursor)) {
                // Outside the box's columns, unloaded chunks read as air.
                return Blocks.AIR.defaultBlockState();
            }
            return world.getBlockState(cursor);
        }

        private boolean matchesSupport(BlockState state) {
            for (BlockStates.BlockMatcher matcher : supports) {
                if (matcher.matches(state)) {
                    return true;
                }
            }
            return false;
        }

        /** Can something stick out of the block at {@code (x, y, z)} towards {@code side}? */
        private boolean isSupported(int x, int y, int z, Direction side) {
            BlockState state = stateAt(x, y, z);
            if (state.isAir()) {
                return false;
            }
            return supports != null && matchesSupport(state)
                    || state.isFaceSturdy(world.getReader(), cursor, side);
        }

        @Override
        public boolean isOpen(int x, int y, int z) {
            BlockState state = stateAt(x, y, z);
            // On the ground small plants count as free space too; otherwise only air is free.
            return mode == BlockScatter.ScatterSurface.GROUND
                    ? BlockReplaceRules.isPlaceableFreeSpace(state)
                    : state.isAir();
        }

        @Override
        public boolean hasFloor(int x, int y, int z) {
            // Tests the top face of the block at these coordinates, which is the face a ground
            // spot rests on.
            return isSupported(x, y, z, Direction.UP);
        }

        @Override
        public boolean hasCeiling(int x, int y, int z) {
            // Tests the bottom face, which is the face a block hanging below it rests on.
            return isSupported(x, y, z, Direction.DOWN);
        }

        @Override
        public boolean canAttach(int x, int y, int z, Face face) {
            return isSupported(x, y, z, toDirection(face));
        }

        @Override
        public boolean accepts(int x, int y, int z, Face face) {
            // Steps run in a fixed order: the 'on' filter, then pick, orient and survival, then
            // the tall-plant room check, then recording. Each rejection raises exactly one
            // counter. The face points from the spot toward its support, which is why the support
            // sits at x + dx.
            if (supports != null) {
                // The block the spot rests against must be a listed block.
                BlockState supportState = stateAt(x + face.getDx(), y + face.getDy(), z + face.getDz());
                if (!matchesSupport(supportState)) {
                    unsupported++;
                    return false;
                }
            }
            BlockPos pos = new BlockPos(x, y, z);
            // Only x and z are shifted by the seed offsets; y stays real, so a gradient palette
            // still follows world height.
            BlockState state = orient(palette.pick(x + offsetX, y, z + offsetZ), face, pos);
            // A block that cannot stay here is skipped.
            if (state == null || !state.canSurvive(world.getReader(), pos)) {
                skipped++;
                return false;
            }
            BlockState[] states = new BlockState[]{state};
            if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
                // Tall plants only stand on the ground and need free air above the spot.
                if (mode != BlockScatter.ScatterSurface.GROUND || y + 1 > world.getReader().getMaxY()
                        || !stateAt(x, y + 1, z).isAir()) {
                    skipped++;
                    return false;
                }
                // Both halves are built from the same oriented state, so they share every other
                // property.
                states = new BlockState[]{
                        state.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER),
                        state.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER)};
            }
            // A second accept for the same spot overwrites the first entry.
            placements.put(new GridOffset(x, y, z), states);
            return true;
        }

        /** Turns the palette pick into something that fits: which way it hangs or faces. */
        private BlockState orient(BlockState state, Face face, BlockPos pos) {
            Direction direction = toDirection(face);
            // Set even when the palette gave a different value: hanging is true only in ceiling
            // mode.
            if (state.hasProperty(BlockStateProperties.HANGING)) {
                // Lanterns stand on the ground and hang from ceilings.
                state = state.setValue(BlockStateProperties.HANGING,
                        mode == BlockScatter.ScatterSurface.CEILING);
            }
            if (state.hasProperty(BlockStateProperties.ATTACH_FACE)) {
                state = state.setValue(BlockStateProperties.ATTACH_FACE, switch (mode) {
                    case GROUND -> AttachFace.FLOOR;
                    case CEILING -> AttachFace.CEILING;
                    case WALL -> AttachFace.WALL;
                });
            }
            // Wall mode leaves this property as picked; ground sets UP and ceiling sets DOWN.
            if (state.hasProperty(BlockStateProperties.VERTICAL_DIRECTION)
                    && mode != BlockScatter.ScatterSurface.WALL) {
                state = state.setValue(BlockStateProperties.VERTICAL_DIRECTION,
                        mode == BlockScatter.ScatterSurface.GROUND ? Direction.UP : Direction.DOWN);
            }
            // On the ground the face is DOWN, so a block with full facing points UP.
            if (state.hasProperty(BlockStateProperties.FACING)) {
                // Blocks with a full facing point away from their support.
                state = state.setValue(BlockStateProperties.FACING, direction.getOpposite());
            }
            // Outside wall mode the palette's horizontal facing is kept unchanged.
            if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                    && mode == BlockScatter.ScatterSurface.WALL) {
                state = state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                        state.getBlock() instanceof CocoaBlock ? direction : direction.getOpposite());
            }
            // Vines and multiface blocks get their attached faces rebuilt, which may yield null.
            if (state.getBlock() instanceof MultifaceBlock || state.getBlock() instanceof VineBlock) {
                state = attachFaces(state, face, pos);
            }
            return state;
        }

        /** Vines and glow lichen attach faces instead of being placed freely. */
        private BlockState attachFaces(BlockState state, Face face, BlockPos pos) {
            // Every direction property starts cleared, so only the faces set below stay attached.
            for (BooleanProperty property : PipeBlock.PROPERTY_BY_DIRECTION.values()) {
                if (state.hasProperty(property)) {
                    state = state.setValue(property, false);
                }
            }
            BooleanProperty property = PipeBlock.PROPERTY_BY_DIRECTION.get(toDirection(face));
            // A block with no property for this side cannot attach there; for example, a vine has
            // no DOWN face, so a vine on the ground becomes null and is skipped.
            if (!state.hasProperty(property)) {
                return null;
            }
            state = state.setValue(property, true);
            // On a wall, also attach to the other horizontal sides that can hold it.
            if (mode == BlockScatter.ScatterSurface.WALL) {
                // Faces the block can also cling to, as reported by MultifaceBlock.canAttachTo,
                // are added; the support's own side is skipped because it is already set.
                for (Face side : Face.HORIZONTAL) {
                    BooleanProperty other = PipeBlock.PROPERTY_BY_DIRECTION.get(toDirection(side));
                    if (side != face && state.hasProperty(other)
                            && MultifaceBlock.canAttachTo(world.getReader(), pos, toDirection(side))) {
                        state = state.setValue(other, true);
                    }
                }
            }
            return state;
        }
    }
}
