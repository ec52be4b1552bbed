/*
 * Builds a straight or spiral staircase in one call. run validates the arguments and asks
 * StairBuilder for a list of parts, each a STEP, PILLAR, RAILING or AIR at a position. It does all
 * world work inside context.execute: a zone check over every part, a support search that reads the
 * world, a single budget charge, and then the block writes. The list, the railing and pillar
 * blocks, and the top step height are copied into final locals, because that lambda reads them
 * after the switch has set them.
 */
package com.sydetor.tools;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Builds a staircase: a straight flight or a spiral around a centre column, with an optional
 * railing, centre pillar, headroom above the steps and support filled under them.
 */
final class StairsTool extends AbstractTool {

    /**
     * Registers the tool as "stairs" with its description and JSON schema. The schema's ranges
     * only guide the caller; run re-checks each value through BlockArguments against
     * StairBuilder's limits.
     */
    StairsTool(WorldQuery query) {
        super(query, "stairs",
            "Builds a staircase of stairs blocks in one call, every step facing up the way you walk. "
                + "kind straight: steps from 'from' (the first, lowest step) climbing one block per block "
                + "toward 'direction', 'width' blocks wide and centred on from, with an optional railing "
                + "(a fence, wall or iron bars) one block above the outer steps of a flight 3 or more "
                + "wide, or on both sides of a 1 or 2-wide flight. kind spiral: steps winding around a "
                + "square ring 'radius' blocks from a centre column (8 steps per turn at radius 1), one "
                + "block up per step, starting from the middle of the 'start' side, with an optional "
                + "central 'pillar'; by default 2 blocks of headroom are cleared above every step, so it "
                + "can be cut through a solid tower. 'support' fills under the steps down to solid "
                + "ground. "
                + "Examples: "
                + "{\"kind\":\"straight\",\"from\":{\"x\":4,\"y\":65,\"z\":2},\"direction\":\"north\","
                + "\"steps\":6,\"width\":3,\"block\":\"minecraft:stone_brick_stairs\","
                + "\"railing\":\"minecraft:oak_fence\"} and "
                + "{\"kind\":\"spiral\",\"center\":{\"x\":0,\"y\":65,\"z\":0},\"height\":16,"
                + "\"block\":\"minecraft:spruce_stairs\",\"pillar\":\"minecraft:spruce_log\"}. "
                + "Every block placed or cleared counts against the block limit.",
            "{\"type\":\"object\",\"properties\":{"
                + "\"kind\":{\"type\":\"string\",\"enum\":[\"straight\",\"spiral\"],\"default\":"
                + "\"straight\",\"description\":\"straight (default): a flight of steps from from toward "
                + "direction. spiral: steps winding up around a centre column.\"},"
                + "\"block\":{\"type\":\"string\",\"description\":\"Stairs block for the steps, e.g. "
                + "minecraft:oak_stairs. Facing, half and shape are set by the tool.\"},"
                + "\"from\":" + BlockArguments.positionSchema("Straight: the first, lowest step.") + ","
                + "\"direction\":{\"type\":\"string\",\"enum\":[\"north\",\"south\",\"east\",\"west\"],"
                + "\"description\":\"Straight: the way you walk up (north is -z, east is +x). Required "
                + "for straight.\"},"
                + "\"steps\":{\"type\":\"integer\",\"minimum\":1,\"maximum\":64,\"description\":"
                + "\"Straight: the number of steps (required for straight); step i is i blocks along "
                + "direction and i blocks up from from.\"},"
                + "\"width\":{\"type\":\"integer\",\"minimum\":1,\"maximum\":9,\"default\":1,"
                + "\"description\":\"Straight: steps per row, centred on from; an even width reaches one "
                + "block further to the right, facing up. Default 1.\"},"
                + "\"railing\":{\"type\":\"string\",\"description\":\"Straight: a fence, wall or bars "
                + "block, e.g. minecraft:oak_fence, placed one block above each outer step of a flight 3 "
                + "or more wide (beside the steps of a 1 or 2-wide flight).\"},"
                + "\"headroom\":{\"type\":\"integer\",\"minimum\":0,\"maximum\":6,\"description\":"
                + "\"Blocks of air cleared above every step: straight 0-6 (default 0), spiral 0-4 "
                + "(default 2).\"},"
                + "\"center\":" + BlockArguments.positionSchema("Spiral: the bottom of the centre column; "
                + "the first step is at this y.") + ","
                + "\"height\":{\"type\":\"integer\",\"minimum\":1,\"maximum\":128,\"description\":"
                + "\"Spiral: the number of steps (required for spiral), which is also how many blocks it "
                + "climbs.\"},"
                + "\"radius\":{\"type\":\"integer\",\"minimum\":1,\"maximum\":3,\"default\":1,"
                + "\"description\":\"Spiral: how far the steps are from the centre column; one turn is 8 "
                + "x radius steps. Default 1.\"},"
                + "\"clockwise\":{\"type\":\"boolean\",\"default\":true,\"description\":\"Spiral: "
                + "climbs clockwise seen from above (north up). Default true.\"},"
                + "\"start\":{\"type\":\"string\",\"enum\":[\"north\",\"south\",\"east\",\"west\"],"
                + "\"default\":\"south\",\"description\":\"Spiral: the side of the ring where the first "
                + "step is, in its middle. Default south.\"},"
                + "\"pillar\":{\"type\":\"string\",\"description\":\"Spiral: block for the centre column "
                + "over the whole height, e.g. minecraft:stone_bricks.\"},"
                + "\"support\":{\"type\":\"string\",\"description\":\"Block filled under every step down "
                + "to solid ground, e.g. minecraft:cobblestone. Needs support_depth.\"},"
                + "\"support_depth\":{\"type\":\"integer\",\"minimum\":0,\"maximum\":64,\"default\":0,"
                + "\"description\":\"How many blocks the support may go down under each step; it stops at "
                + "the first solid block. Default 0: no support.\"}},"
                + "\"required\":[\"block\"]}");
    }

    @Override
    protected String run(JsonObject args) {
        // A missing kind means straight. Trimming and lower-casing lets " Spiral " match the
        // spiral case.
        String kind = ToolArgs.getStringOrDefault(args, "kind", "straight").strip().toLowerCase(Locale.ROOT);
        // The block is parsed and checked before the kind is dispatched, so a non-stairs block
        // fails for either kind.
        BlockState block = BlockStates.parseState(ToolArgs.getString(args, "block"));
        if (!BlockArguments.isStair(block)) {
            throw new BuildException("block must be a stairs block (an id ending in _stairs, such as "
                + "minecraft:oak_stairs), got " + ToolArgs.getString(args, "block") + ".");
        }
        BlockState support = BlockArguments.getBlockState(args, "support");
        // The default is 0, and the allowed range is 0 to StairBuilder.MAX_SUPPORT_DEPTH.
        int supportDepth = BlockArguments.getIntInRange(args, "support_depth", 0, 0, StairBuilder.MAX_SUPPORT_DEPTH);
        // support and support_depth must come together. A block with depth 0 would fill nothing,
        // and a depth with no block has nothing to place.
        if (support != null && supportDepth == 0) {
            throw new BuildException("support needs support_depth (1-64): how many blocks it may go down "
                + "under each step. It stops at the first solid block, so 16 is a good value.");
        }
        if (support == null && supportDepth > 0) {
            throw new BuildException("support_depth needs a support block, e.g. minecraft:cobblestone.");
        }

        // Each switch branch assigns steps and summary. railing and pillar stay null unless that
        // branch reads them.
        List<StairBuilder.StairStep> steps;
        String summary;
        BlockState railing = null;
        BlockState pillar = null;
        switch (kind) {
            case "straight" -> {
                // This is only an error when steps is absent and height is present, so the message
                // can point at the mix-up. If both are given, height is simply not read.
                if (!BlockArguments.hasArg(args, "steps") && BlockArguments.hasArg(args, "height")) {
                    throw new BuildException("A straight staircase counts 'steps'; 'height' is for kind "
                        + "spiral.");
                }
                GridOffset from = ToolArgs.getCoord(args, "from");
                // The null default makes direction required in practice. The summary below calls
                // direction.name(), which depends on that.
                CompassDirection direction = BlockArguments.getDirection(args, "direction", null);
                // This value is required, from 1 to StairBuilder.MAX_STEPS.
                int stepCount = BlockArguments.getRequiredIntInRange(args, "steps", 1, StairBuilder.MAX_STEPS);
                int width = BlockArguments.getIntInRange(args, "width", 1, 1, StairBuilder.MAX_WIDTH);
                railing = BlockArguments.getBlockState(args, "railing");
                // The builder gets only a flag for the railing. The railing block itself is chosen
                // in the placement loop from the RAILING parts. Headroom defaults to 0 for a
                // straight flight.
                steps = StairBuilder.buildStairs(from, direction, stepCount, width, railing != null,
                    BlockArguments.getIntInRange(args, "headroom", 0, 0, StairBuilder.MAX_HEADROOM));
                // Example: 6 steps north, 3 wide gives "a straight staircase of 6 steps climbing
                // north, 3 wide". The width suffix appears only when width is over 1.
                summary = "a straight staircase of " + stepCount + " steps climbing "
                    + direction.name().toLowerCase(Locale.ROOT)
                    + (width > 1 ? ", " + width + " wide" : "");
            }
            case "spiral" -> {
                // This mirrors the straight check: it rejects steps only when height is absent.
                if (!BlockArguments.hasArg(args, "height") && BlockArguments.hasArg(args, "steps")) {
                    throw new BuildException("A spiral staircase counts 'height' (its number of steps); "
                        + "'steps' is for kind straight.");
                }
                // A railing is rejected outright for a spiral rather than ignored.
                if (BlockArguments.hasArg(args, "railing")) {
                    throw new BuildException("railing only applies to kind straight.");
                }
                GridOffset center = ToolArgs.getCoord(args, "center");
                int height = BlockArguments.getRequiredIntInRange(args, "height", 1, StairBuilder.MAX_SPIRAL_HEIGHT);
                int radius = BlockArguments.getIntInRange(args, "radius", 1, 1, StairBuilder.MAX_SPIRAL_RADIUS);
                boolean clockwise = ToolArgs.getBoolean(args, "clockwise", true);
                // The first step defaults to the south side of the ring.
                CompassDirection start = BlockArguments.getDirection(args, "start", CompassDirection.SOUTH);
                pillar = BlockArguments.getBlockState(args, "pillar");
                // Headroom defaults to 2 here, unlike 0 for straight, and is capped by
                // MAX_SPIRAL_HEADROOM.
                steps = StairBuilder.buildSpiral(center, height, radius, clockwise, start, pillar != null,
                    BlockArguments.getIntInRange(args, "headroom", 2, 0, StairBuilder.MAX_SPIRAL_HEADROOM));
                summary = "a " + (clockwise ? "clockwise" : "counter-clockwise") + " spiral staircase of "
                    + height + " steps around x=" + center.x() + " z=" + center.z() + " (radius "
                    + radius + ")";
            }
            // The message shows the trimmed, lower-cased kind.
            default -> throw new BuildException("Unknown kind '" + kind + "'. Use straight or spiral.");
        }

        // The lambda below can only capture effectively final variables. steps, railing and pillar
        // are assigned inside the switch, so they are copied into finals here.
        final List<StairBuilder.StairStep> stepList = steps;
        final BlockState railingBlock = railing;
        final BlockState pillarBlock = pillar;
        List<GridOffset> positions = new ArrayList<>(steps.size());
        // The top height counts only STEP parts, so headroom air or a pillar above the last step
        // does not raise it. It starts at Integer.MIN_VALUE so the first step sets it.
        int topY = Integer.MIN_VALUE;
        for (StairBuilder.StairStep step : steps) {
            positions.add(step.position());
            if (step.part() == StairBuilder.StairPart.STEP) {
                topY = Math.max(topY, step.position().y());
            }
        }
        final int finalTopY = topY;

        return context.execute("stairs",
            target -> {
                // All parts, including cleared air, must lie in the zone before anything is
                // placed. The supports are not known yet, so they are not in this box.
                target.checkAreaInZone(boundingBox(positions));
                // The support search reads the world, so it runs inside execute. Any y below the
                // world's minimum counts as solid, which ends the search at the bottom of the
                // world.
                List<GridOffset> supports = support == null ? List.<GridOffset>of()
                    : StairBuilder.findSupports(stepList, supportDepth,
                        g -> g.y() < target.getReader().getMinY()
                            || BlockArguments.isSolid(target.getBlockState(ToolArgs.toBlockPos(g))));
                // Supports outside the zone are dropped rather than failing the build, unlike the
                // parts, which the area check above rejects.
                if (target.getZone().isPresent()) {
                    supports = supports.stream().filter(g -> target.isInZone(ToolArgs.toBlockPos(g))).toList();
                }
                // The charge is one for every part (air clears included) plus one for every
                // support. It is checked and consumed before any setBlock. Example: 12 parts plus
                // 5 supports charges 17.
                long charged = stepList.size() + supports.size();
                target.getBudget().checkAvailable(charged);
                target.getBudget().consume(charged);

                for (StairBuilder.StairStep step : stepList) {
                    BlockPos pos = ToolArgs.toBlockPos(step.position());
                    // Steps get the stairs block with each part's facing and a straight shape.
                    // Pillar and railing parts use the blocks read in run, and AIR clears the
                    // space.
                    BlockState place = switch (step.part()) {
                        case STEP -> BlockArguments.stairState(block, step.facing(), StairShape.STRAIGHT);
                        case PILLAR -> pillarBlock;
                        case RAILING -> railingBlock;
                        case AIR -> Blocks.AIR.defaultBlockState();
                    };
                    // Parts are written in list order, so a later part at the same position
                    // replaces an earlier one.
                    target.setBlock(pos, place);
                }
                // Supports are written after all the parts, under the steps.
                for (GridOffset pos : supports) {
                    target.setBlock(ToolArgs.toBlockPos(pos), support);
                }
                // The reported box includes the supports, so it can reach below the lowest step.
                List<GridOffset> everything = new ArrayList<>(positions);
                everything.addAll(supports);
                return "Built " + summary + ", top step at y=" + finalTopY
                    + ", " + BlockArguments.describeBox(boundingBox(everything))
                    + (supports.isEmpty() ? "" : ", with " + supports.size() + " support blocks")
                    + ". Limit left: " + target.getBudget().remaining() + ".";
            });
    }

    /** The box around a set of positions. */
    static Cuboid boundingBox(List<GridOffset> positions) {
        // The list must not be empty, because get(0) seeds min and max. Example: (1,5,2) and
        // (3,4,0) give min (1,4,0) and max (3,5,2).
        GridOffset min = positions.get(0);
        GridOffset max = positions.get(0);
        for (GridOffset p : positions) {
            min = new GridOffset(Math.min(min.x(), p.x()), Math.min(min.y(), p.y()), Math.min(min.z(), p.z()));
            max = new GridOffset(Math.max(max.x(), p.x()), Math.max(max.y(), p.y()), Math.max(max.z(), p.z()));
        }
        return new Cuboid(min, max);
    }
}
