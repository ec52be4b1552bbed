/*
 * Turns a footprint, a roof type and material options into a fixed list of typed placements
 * (stairs with facing and shape, full block, slab, fill) computed by RoofBuilder, then writes them
 * all. Validation runs first and rejects options that the chosen shape does not use, non-stairs
 * materials and a variation without stairs_alt, or stairs_alt without a variation. Full blocks and
 * slabs that were not given are derived from the stairs only when the computed placements contain
 * that kind. Inside context.execute the whole placement count is checked against the block limit
 * and the roof's bounds are checked against the zone before any block is set.
 */
package com.sydetor.tools;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Roofs: five shapes on a rectangular footprint, with every stair facing the right way. All
 * block placements are computed first and checked against the block limit before any is
 * placed.
 */
final class RoofTool extends AbstractTool {

    /**
     * Accepted values for 'type' after it is stripped and lower-cased. Anything else is refused
     * before any geometry is computed.
     */
    private static final List<String> ROOF_TYPES =
            List.of("gable", "hip", "shed", "pyramid", "flat");

    RoofTool(WorldQuery worldQuery) {
        super(worldQuery, "roof",
                "Builds a whole roof on a rectangular building in one call, with every stair "
                        + "facing the right way: gable (two slopes meeting at a ridge, the default), hip "
                        + "(four slopes), shed (one slope rising toward high_side), pyramid (four slopes "
                        + "to a point, square footprint) or flat (a slab deck). min and max are two "
                        + "opposite corners of the outer edge of the walls seen from above, both at the "
                        + "y of the roof row that sits on the wall line: one block above the top course "
                        + "of the walls. Rows that overhang the walls step down one block per block "
                        + "outward, so the slope meets the wall top. The stairs climb toward the ridge "
                        + "and the corners of hip roofs get corner pieces, so nothing needs fixing "
                        + "afterwards; an odd-width ridge is a row of full blocks. Example: "
                        + "{\"type\":\"gable\",\"min\":{\"x\":0,\"y\":70,\"z\":0},"
                        + "\"max\":{\"x\":10,\"y\":70,\"z\":6},"
                        + "\"stairs\":\"minecraft:dark_oak_stairs\",\"gable_fill\":\"minecraft:spruce_planks\"}. "
                        + "Every block placed counts against the block limit.",
                "{\"type\":\"object\",\"properties\":{"
                        + "\"type\":{\"type\":\"string\",\"enum\":[\"gable\",\"hip\",\"shed\",\"pyramid\",\"flat\"],\"default\":\"gable\",\"description\":\"gable (default): two slopes and a ridge. hip: four slopes. shed: one slope rising toward high_side, closed by a wall cap on that side. pyramid: four slopes to a point, square footprint. flat: a slab deck with stepped eaves.\"},"
                        + "\"min\":"
                        + BlockArguments.positionSchema(
                                "One corner of the outer edge of the walls seen from above. y is the roof row on "
                                        + "the wall line, one above the top course of the walls: walls topped at y=69 "
                                        + "give y=70.")
                        + ",\"max\":" + BlockArguments.positionSchema("The opposite corner, at the same y as min.")
                        + ",\"stairs\":{\"type\":\"string\",\"description\":\"Stairs block for the slopes, e.g. minecraft:dark_oak_stairs. Facing, half and shape are set by the tool.\"},"
                        + "\"stairs_alt\":{\"type\":\"string\",\"description\":\"A second stairs block mixed in for a weathered roof, e.g. minecraft:spruce_stairs. Needs variation.\"},"
                        + "\"variation\":{\"type\":\"number\",\"minimum\":0,\"maximum\":1,\"default\":0,\"description\":\"Share of stairs_alt among the stairs, from 0 to 1, e.g. 0.25. Default 0. The pattern is fixed by position.\"},"
                        + "\"seed\":{\"type\":\"integer\",\"default\":0,\"description\":\"Changes the pattern of stairs_alt. Default 0.\"},"
                        + "\"slab\":{\"type\":\"string\",\"description\":\"Slab for the deck of a flat roof and, when given, a cap on a full-block ridge or apex. Default: the slab of the stairs material (oak_stairs gives oak_slab).\"},"
                        + "\"block\":{\"type\":\"string\",\"description\":\"Full block for an odd-width ridge, the apex of an odd pyramid, the wall cap of a shed and the parapet. Default: the full block of the stairs material (oak_stairs gives oak_planks, stone_brick_stairs gives stone_bricks).\"},"
                        + "\"overhang\":{\"type\":\"integer\",\"minimum\":0,\"maximum\":3,\"default\":1,\"description\":\"How far the eaves stick out past the walls, one block lower per block: on the two sloped sides of a gable, the low side of a shed, all four sides of hip, pyramid and flat. Default 1.\"},"
                        + "\"end_overhang\":{\"type\":\"integer\",\"minimum\":0,\"maximum\":2,\"default\":0,\"description\":\"Gable and shed: how far the rows and the ridge run past the two end walls. Default 0.\"},"
                        + "\"ridge\":{\"type\":\"string\",\"enum\":[\"x\",\"z\"],\"description\":\"Gable: the axis the ridge runs along, the slopes falling toward the two other sides. Default: the longer side (x when the footprint is at least as long in x as in z). A hip ridge always runs along the longer side.\"},"
                        + "\"high_side\":{\"type\":\"string\",\"enum\":[\"north\",\"south\",\"east\",\"west\"],\"default\":\"north\",\"description\":\"Shed only: the side the roof rises toward (north is -z, east is +x). Default north.\"},"
                        + "\"gable_fill\":{\"type\":\"string\",\"description\":\"Gable and shed: block that closes the triangular end walls, in the planes of the end walls, e.g. minecraft:spruce_planks. Default: left open.\"},"
                        + "\"parapet\":{\"type\":\"integer\",\"minimum\":0,\"maximum\":2,\"default\":0,\"description\":\"Flat only: height in blocks of a wall of block standing on the edge of the deck. Default 0.\"}},"
                        + "\"required\":[\"min\",\"max\",\"stairs\"]}");
    }

    @Override
    protected String run(JsonObject args) {
        GridOffset min = ToolArgs.getCoord(args, "min");
        GridOffset max = ToolArgs.getCoord(args, "max");
        // Both corners must lie on the single roof row that sits on the wall line, so a footprint
        // that spans several heights is refused before the Cuboid is built.
        if (min.y() != max.y()) {
            throw new BuildException("min and max must have the same y: the roof row on the "
                    + "wall line, one above the top course of the walls. Got y=" + min.y()
                    + " and y=" + max.y() + ".");
        }
        Cuboid area = Cuboid.of(min, max);
        // type defaults to gable and is normalised, so " Hip " is read as hip.
        String type = ToolArgs.getStringOrDefault(args, "type", "gable").strip().toLowerCase(Locale.ROOT);
        if (!ROOF_TYPES.contains(type)) {
            throw new BuildException("Unknown roof type '" + type
                    + "'. Use gable, hip, shed, pyramid or flat.");
        }
        // Each of the three values is read with its default and held to 0 up to the builder's
        // maximum. A zero default lets validateOptions tell a value that was actually used from
        // one that was left out.
        int overhang = BlockArguments.getIntInRange(args, "overhang", 1, 0, RoofBuilder.MAX_OVERHANG);
        int endOverhang = BlockArguments.getIntInRange(args, "end_overhang", 0, 0, RoofBuilder.MAX_END_OVERHANG);
        int parapet = BlockArguments.getIntInRange(args, "parapet", 0, 0, RoofBuilder.MAX_PARAPET);

        // Runs before any block id is parsed, so a misplaced option is reported even when the
        // materials are also wrong.
        validateOptions(args, type, endOverhang, parapet);

        BlockState stairs = BlockStates.parseState(ToolArgs.getString(args, "stairs"));
        BlockState stairsAlt = BlockArguments.getBlockState(args, "stairs_alt");
        // Both stairs ids are checked before the palette is built, because every STAIRS placement
        // later takes its facing and shape from the stairs state picked here.
        if (!BlockArguments.isStair(stairs)
                || (stairsAlt != null && !BlockArguments.isStair(stairsAlt))) {
            throw new BuildException((stairsAlt == null
                    ? "stairs must be a stairs block"
                    : "stairs and stairs_alt must both be stairs blocks")
                    + " (an id ending in _stairs, such as minecraft:dark_oak_stairs); got stairs="
                    + ToolArgs.getString(args, "stairs")
                    + (stairsAlt == null ? "" : ", stairs_alt=" + ToolArgs.getString(args, "stairs_alt"))
                    + ".");
        }
        BlockPalette<BlockState> palette = stairsPalette(args, stairs, stairsAlt);
        // slab and block stay null when they are not given. The builders get only slab != null, so
        // a cap on a full-block ridge or apex is requested only for a slab the caller named, never
        // for one derived later.
        BlockState slab = BlockArguments.getSlabState(args, "slab");
        BlockState block = BlockArguments.getBlockState(args, "block");
        BlockState fillState = BlockArguments.getBlockState(args, "gable_fill");

        // Each builder only computes placements, bounds and topY from the footprint and options.
        // Nothing is read or written in the world until context.execute.
        RoofBuilder.RoofResult roof = switch (type) {
            case "gable" -> RoofBuilder.gable(area, ridgeAlongX(args, area, type),
                    overhang, endOverhang, fillState != null, slab != null);
            case "hip" -> {
                // Called only so that an invalid or contradicting 'ridge' value is refused. The
                // boolean it returns is discarded.
                ridgeAlongX(args, area, type); // validated, then ignored: a hip ridge is forced
                yield RoofBuilder.hip(area, overhang, slab != null);
            }
            case "shed" -> RoofBuilder.shed(area, BlockArguments.getDirection(args, "high_side", CompassDirection.NORTH),
                    overhang, endOverhang, fillState != null);
            case "pyramid" -> RoofBuilder.pyramid(area, overhang, slab != null);
            // flat is the only type left for the default branch, because ROOF_TYPES was checked
            // above.
            default -> RoofBuilder.flat(area, overhang, parapet);
        };

        // Only the kinds the shape actually uses get a default material.
        StringBuilder materials = new StringBuilder();
        // A full block is derived only when a BLOCK placement exists, e.g. an even-width gable
        // with no full-block ridge never needs one, so a stairs material with no matching block is
        // not refused for it.
        if (block == null && roof.placements().stream().anyMatch(p -> p.kind() == RoofBuilder.RoofBlockKind.BLOCK)) {
            BlockState blockStandIn = BlockArguments.findFullBlockState(stairs).orElseThrow(
                    () -> new BuildException("This roof needs full blocks (" + describeNeed(type)
                            + ") and none matches " + BlockArguments.blockId(stairs)
                            + ". Give 'block', e.g. minecraft:stone_bricks."));
            block = blockStandIn;
            materials.append(" Full blocks: ").append(BlockArguments.blockId(blockStandIn)).append('.');
        }
        // Slab placements can remain even when no slab was given, e.g. the deck of a flat roof, so
        // a slab is derived from the stairs material in that case.
        if (slab == null && roof.placements().stream().anyMatch(p -> p.kind() == RoofBuilder.RoofBlockKind.SLAB)) {
            BlockState slabStandIn = BlockArguments.findSlabState(stairs).orElseThrow(
                    () -> new BuildException("A flat roof needs slabs for its deck and none matches "
                            + BlockArguments.blockId(stairs) + ". Give 'slab', e.g. minecraft:stone_brick_slab."));
            slab = slabStandIn;
            materials.append(" Slabs: ").append(BlockArguments.blockId(slabStandIn)).append('.');
        }
        // block was reassigned above, so it is not effectively final and cannot be captured by the
        // lambda. This copy can be.
        BlockState blockState = block;
        // Every SLAB placement is written as a bottom slab, whichever half the given or derived
        // slab state carried.
        BlockState slabState = slab == null ? null : BlockArguments.bottomSlabState(slab);

        return context.execute("roof", ctx -> {
            // One block of the limit per placement, including FILL placements and any that may
            // leave the world unchanged.
            long total = roof.placements().size();
            ctx.getBudget().checkAvailable(total);

            // The zone check uses the roof's full bounds, which include the overhang and end
            // overhang, not only the footprint.
            ctx.checkAreaInZone(roof.bounds());
            // The whole count is consumed before the first setBlock, so the limit is charged in
            // full even though the writes happen one by one.
            ctx.getBudget().consume(total);
            for (RoofBuilder.RoofPlacement placement : roof.placements()) {
                GridOffset offset = placement.pos();
                BlockPos pos = ToolArgs.toBlockPos(offset);
                BlockState state = switch (placement.kind()) {
                    // The stairs block is picked by absolute position, so with stairs_alt the same
                    // call mixes the same way every time. Facing and shape come from the
                    // placement, never from the stairs id that was passed in.
                    case STAIRS -> BlockArguments.stairState(palette.pick(offset.x(), offset.y(), offset.z()),
                            placement.facing(), placement.shape());
                    case BLOCK -> blockState;
                    case SLAB -> slabState;
                    // fillState can be null here. The gable and shed builders are told only
                    // whether a fill was given, through fillState != null.
                    case FILL -> fillState;
                };
                ctx.setBlock(pos, state);
            }
            return "Built a " + type + " roof (" + total + " blocks), " + describeTop(type)
                    + " at y=" + roof.topY() + ", " + BlockArguments.describeBox(roof.bounds())
                    + "." + materials + " Limit left: " + ctx.getBudget().remaining() + ".";
        });
    }

    /** Options that only one shape knows about are refused where they are not used. */
    private static void validateOptions(JsonObject args, String type, int endOverhang, int parapet) {
        // end_overhang and parapet are refused only for a value above zero, so an explicit 0
        // passes on any shape. gable_fill, high_side and ridge are refused as soon as they are
        // present, whatever their value.
        boolean gableLike = type.equals("gable") || type.equals("shed");
        if (endOverhang > 0 && !gableLike) {
            throw new BuildException("end_overhang only applies to gable and shed roofs; a " + type
                    + " roof overhangs on all four sides with overhang.");
        }
        if (BlockArguments.hasArg(args, "gable_fill") && !gableLike) {
            throw new BuildException("gable_fill only applies to gable and shed roofs, whose ends "
                    + "are open triangles; a " + type + " roof has none.");
        }
        if (parapet > 0 && !type.equals("flat")) {
            throw new BuildException("parapet only applies to flat roofs.");
        }
        if (BlockArguments.hasArg(args, "high_side") && !type.equals("shed")) {
            throw new BuildException("high_side only applies to shed roofs.");
        }
        // hip accepts ridge only so that ridgeAlongX can refuse a direction that contradicts the
        // footprint.
        if (BlockArguments.hasArg(args, "ridge") && !type.equals("gable") && !type.equals("hip")) {
            throw new BuildException("ridge only applies to gable and hip roofs.");
        }
    }

    /** One stairs block, or a seeded mix of two by share. */
    private static BlockPalette<BlockState> stairsPalette(JsonObject args, BlockState stairs, BlockState stairsAlt) {
        double variation = BlockArguments.getNumber(args, "variation", 0.0);
        // Written as a negation so that NaN, for which both comparisons are false, is also
        // refused.
        if (!(variation >= 0 && variation <= 1)) {
            throw new BuildException("variation must be between 0 and 1, got " + variation + ".");
        }
        if (variation > 0 && stairsAlt == null) {
            throw new BuildException("variation mixes in stairs_alt: give stairs_alt too "
                    + "(a second stairs block, e.g. minecraft:spruce_stairs).");
        }
        // The two checks above make variation and stairs_alt come as a pair: each one is refused
        // without the other.
        if (stairsAlt != null && variation == 0) {
            throw new BuildException("stairs_alt is mixed in by variation: give variation too "
                    + "(its share from 0 to 1, e.g. 0.25).");
        }
        if (stairsAlt == null) {
            return BlockPalette.single(stairs);
        }
        // A variation of exactly 1 leaves no share for stairs, so the roof uses only stairs_alt.
        if (variation == 1) {
            return BlockPalette.single(stairsAlt);
        }
        // Weights are 1 - variation and variation, e.g. 0.25 gives stairs 0.75 and stairs_alt
        // 0.25. Scale is 1, so the two blocks vary per block rather than in patches, and seed
        // shifts the pattern.
        return BlockPalette.random(
                List.of(new BlockPalette.WeightedBlock(stairs, 1 - variation),
                        new BlockPalette.WeightedBlock(stairsAlt, variation)),
                1, ToolArgs.getIntOrDefault(args, "seed", 0));
    }

    /** The gable ridge axis: explicit, or along the longer side of the footprint. */
    private static boolean ridgeAlongX(JsonObject args, Cuboid area, String type) {
        // A tie goes to x: an 11 by 7 footprint gives x, a 7 by 11 footprint gives z, and a square
        // one gives x.
        boolean longerInX = area.width() >= area.depth();
        if (!BlockArguments.hasArg(args, "ridge")) {
            return longerInX;
        }
        String axis = ToolArgs.getString(args, "ridge").strip().toLowerCase(Locale.ROOT);
        if (!axis.equals("x") && !axis.equals("z")) {
            throw new BuildException("ridge must be x or z (the axis the ridge runs along), got '"
                    + axis + "'.");
        }
        boolean ridgeX = axis.equals("x");
        // On a square hip either axis is accepted. On an oblong one only the longer axis passes,
        // e.g. ridge z on an 11 by 7 footprint is refused.
        if (type.equals("hip") && area.width() != area.depth() && ridgeX != longerInX) {
            throw new BuildException("A hip roof's ridge always runs along the longer side of the "
                    + "footprint (" + (longerInX ? "x" : "z") + " here, " + area.width() + " by "
                    + area.depth() + "). Leave out ridge, or use a gable roof to choose its direction.");
        }
        return ridgeX;
    }

    /** Which parts of the roof ask for a full block, to word the material error. */
    private static String describeNeed(String type) {
        // gable and hip fall to the default, since their only full blocks are on the ridge.
        return switch (type) {
            case "pyramid" -> "for the apex";
            case "shed" -> "for the wall cap on the high side";
            case "flat" -> "for the parapet";
            default -> "for the ridge";
        };
    }

    /** The shape of the top of the roof, for the reply. */
    private static String describeTop(String type) {
        // gable and hip fall to the default and report a ridge. topY from the builder is printed
        // next to this word.
        return switch (type) {
            case "pyramid" -> "apex";
            case "shed" -> "top row";
            case "flat" -> "deck";
            default -> "ridge";
        };
    }
}
