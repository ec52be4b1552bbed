/*
 * Turns an arch request into a fixed list of placements and applies them as one build. `run` first
 * checks the arguments and fills in defaults, then has `ArchGeometry.planOpening` compute every
 * ring, keystone and opening cell. Next it builds the ring palette over the plan's vertical span.
 * Only then does it open the build through `context.execute`. Inside the build the budget and the
 * zone are checked before anything is consumed or placed, so a refused arch changes nothing.
 */
package com.sydetor.tools;

import com.google.gson.JsonObject;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The arch tool: an arch over an opening, optionally carved out of a wall. */
final class ArchTool extends AbstractTool {

    /**
     * Hands the base class the tool name, the description shown to callers and the JSON schema,
     * where the `rise`, `thickness` and `depth` limits match the `ArchGeometry` constants used in
     * `run`.
     */
    ArchTool(WorldQuery query) {
        super(query, "arch", """
                Builds an arch over an opening in one call, carving the opening out of a wall if there is one. \
                'from' and 'to' are the first and last block of the opening on the springline, the row where the \
                curve starts: same y, and a span along x or along z. kind round (a semicircle), pointed (gothic, \
                about 0.87 times as high as wide), segmental (a shallow arc) or flat (a lintel); 'rise' sets how \
                high the opening is. The ring is 'thickness' blocks thick around the opening and runs 'depth' \
                blocks through the wall (a barrel vault when deep), toward +z for a span along x and +x for a \
                span along z, or the other way with depth_direction negative. Give one 'block' or a 'palette' for \
                the ring and optionally a 'keystone' for its top centre. With carve (default true) the opening \
                becomes air for the whole depth. Example: {"from":{"x":3,"y":66,"z":0},"to":{"x":7,"y":66,"z":0},\
                "kind":"round","block":"minecraft:stone_bricks","keystone":"minecraft:chiseled_stone_bricks",\
                "depth":2}. Every block placed or carved counts against the block limit.""",
                "{\"type\":\"object\",\"properties\":{\"from\":" + BlockArguments.positionSchema(
                        "The first block of the opening on the springline (the row where the curve starts).") + ",\"to\":"
                        + BlockArguments.positionSchema("The last block of the opening on the springline: same y as"
                        + " from, and the same x or the same z.") + ",\"kind\":{\"type\":\"string\",\"enum\":[\"round\","
                        + "\"pointed\",\"segmental\",\"flat\"],\"default\":\"round\",\"description\":\"round (default):"
                        + " a semicircle. pointed: a gothic arch of two arcs. segmental: a shallow arc. flat: a lintel"
                        + " over a rectangular opening.\"},\"rise\":{\"type\":\"integer\",\"minimum\":1,\"maximum\":64,"
                        + "\"description\":\"How many blocks high the opening is in its middle, counting the springline"
                        + " row. Default for an opening W blocks wide: round W/2, pointed about 0.87 W (at least W/2),"
                        + " segmental W/4 (at least 1, at most W/2), flat 1.\"},\"thickness\":{\"type\":\"integer\",\""
                        + "minimum\":1,\"maximum\":4,\"default\":1,\"description\":\"How thick the ring is around the"
                        + " opening. Default 1.\"},\"depth\":{\"type\":\"integer\",\"minimum\":1,\"maximum\":16,"
                        + "\"default\":1,\"description\":\"How many blocks the arch runs through the wall; a deep one"
                        + " is a barrel vault. Default 1.\"},\"depth_direction\":{\"type\":\"string\",\"enum\":"
                        + "[\"positive\",\"negative\"],\"default\":\"positive\",\"description\":\"positive (default):"
                        + " from the springline toward +z for a span along x, +x for a span along z. negative: toward"
                        + " -z or -x.\"},\"block\":{\"type\":\"string\",\"description\":\"Block for the ring, e.g."
                        + " minecraft:stone_bricks. Give block or palette.\"},\"palette\":{\"type\":\"object\","
                        + "\"description\":\"Mixed blocks instead of one block, for natural-looking surfaces. mode"
                        + " 'random' (default) scatters the blocks by weight, like a wall of stone bricks with some"
                        + " cracked and mossy ones; 'gradient' goes from the first block at the bottom of the build to"
                        + " the last at the top, each taking a share of the height proportional to its weight (blend"
                        + " 0-1 mixes neighbours). scale 1-16 makes patches of that size (random only). seed changes"
                        + " the pattern. The pattern is fixed by position, so the same call always gives the same"
                        + " result.\",\"properties\":{\"blocks\":{\"type\":\"array\",\"minItems\":1,\"maxItems\":32,"
                        + "\"items\":{\"type\":\"object\",\"properties\":{\"block\":{\"type\":\"string\"},"
                        + "\"weight\":{\"type\":\"number\",\"description\":\"Relative share, default 1\"}},"
                        + "\"required\":[\"block\"]}},\"mode\":{\"type\":\"string\",\"enum\":[\"random\",\"gradient\"]}"
                        + ",\"scale\":{\"type\":\"integer\"},\"blend\":{\"type\":\"number\"},"
                        + "\"seed\":{\"type\":\"integer\"}},\"required\":[\"blocks\"]},\"keystone\":{"
                        + "\"type\":\"string\",\"description\":\"Block for the top centre of the ring (two blocks wide"
                        + " over an even opening), e.g. minecraft:chiseled_stone_bricks.\"},\"carve\":{\"type\":"
                        + "\"boolean\",\"default\":true,\"description\":\"Make the opening air for the whole depth;"
                        + " false places only the ring. Default true.\"}},\"required\":[\"from\",\"to\"]}");
    }

    @Override
    protected String run(JsonObject args) {
        // Both ends are required; the schema lists them as the only required properties.
        GridOffset from = ToolArgs.getCoord(args, "from");
        GridOffset to = ToolArgs.getCoord(args, "to");
        // Every cell of the springline row must share one y, so a sloped span is rejected before
        // any geometry is computed.
        if (from.y() != to.y()) {
            throw new BuildException("from and to must have the same y, the springline (the row where the curve "
                    + "starts), got y=" + from.y() + " and y=" + to.y() + ".");
        }
        // Rejects only a diagonal span, where both x and z differ; equal from and to passes and
        // gives a one-block opening.
        if (from.x() != to.x() && from.z() != to.z()) {
            throw new BuildException("from and to must share their z (an opening along x) or their x (an opening"
                    + " along z): an arch spans straight across. Got x " + from.x() + " to " + to.x()
                    + " and z " + from.z() + " to " + to.z() + ".");
        }
        // Stripping and lowercasing let " Round " through. The normalised name is also reused in
        // the reply text.
        String kindName = ToolArgs.getStringOrDefault(args, "kind", "round").strip().toLowerCase(Locale.ROOT);
        ArchGeometry.ArchShape kind = switch (kindName) {
            case "round" -> ArchGeometry.ArchShape.ROUND;
            case "pointed" -> ArchGeometry.ArchShape.POINTED;
            case "segmental" -> ArchGeometry.ArchShape.SEGMENTAL;
            case "flat" -> ArchGeometry.ArchShape.FLAT;
            default -> throw new BuildException("Unknown kind '" + kindName + "'. Use round, pointed, segmental or"
                    + " flat.");
        };
        // The opening width counts both end blocks, since only one axis differs. From x=3 to x=7
        // at z=0 gives max(4, 0) + 1 = 5.
        int width = Math.max(Math.abs(to.x() - from.x()), Math.abs(to.z() - from.z())) + 1;
        // An explicit rise is only range-checked. Without one, the default comes from the kind and
        // width, for example round over width 5.
        int rise = BlockArguments.hasArg(args, "rise")
                ? BlockArguments.getRequiredIntInRange(args, "rise", 1, ArchGeometry.MAX_RISE)
                : ArchGeometry.defaultRise(kind, width);
        int thickness = BlockArguments.getIntInRange(args, "thickness", 1, 1, ArchGeometry.MAX_THICKNESS);
        int depth = BlockArguments.getIntInRange(args, "depth", 1, 1, ArchGeometry.MAX_DEPTH);
        // Only the two spellings are accepted, because `planOpening` receives the direction as a
        // boolean and could not report a bad value.
        String directionName = ToolArgs.getStringOrDefault(args, "depth_direction", "positive")
                .strip().toLowerCase(Locale.ROOT);
        if (!directionName.equals("positive") && !directionName.equals("negative")) {
            throw new BuildException("depth_direction must be positive or negative, got '" + directionName + "'.");
        }
        boolean carve = ToolArgs.getBoolean(args, "carve", true);
        // The keystone is optional; whether it was given decides whether the plan marks keystone
        // cells at all.
        BlockState keystone = BlockArguments.getBlockState(args, "keystone");

        // The whole plan exists before the build opens, so a bad combination of arguments fails
        // without starting a build.
        ArchGeometry.ArchPlan plan = ArchGeometry.planOpening(from, to, kind, rise, thickness, depth,
                directionName.equals("positive"), keystone != null, carve);
        // The gradient range is the plan's full height, opening cells included, so a gradient
        // palette runs from the lowest to the highest planned cell.
        BlockPalette<BlockState> palette = BlockPaletteParser.parsePalette(args, "block",
                plan.bounds().getMin().y(), plan.bounds().getMax().y());
        return context.execute("arch", target -> {
            // Every placement counts, air for the carved opening included, which is why carving
            // uses up the block limit.
            long count = plan.placements().size();
            // Availability and the zone are both checked before consuming, so a build that is too
            // large or outside the zone neither spends budget nor places a block.
            target.getBudget().checkAvailable(count);
            target.checkAreaInZone(plan.bounds());
            target.getBudget().consume(count);
            // Only `OPENING` placements are counted as carved; the reported ring count, count
            // minus carved, therefore includes keystone blocks.
            int carved = 0;
            for (ArchGeometry.Placement placement : plan.placements()) {
                GridOffset position = placement.at();
                BlockPos blockPos = ToolArgs.toBlockPos(position);
                BlockState stateToPlace = switch (placement.part()) {
                    // Ring blocks are picked by position, so the same cell always gets the same
                    // palette block.
                    case RING -> palette.pick(position.x(), position.y(), position.z());
                    case KEYSTONE -> keystone;
                    case OPENING -> Blocks.AIR.defaultBlockState();
                };
                target.setBlock(blockPos, stateToPlace);
                if (placement.part() == ArchGeometry.StoneKind.OPENING) {
                    carved++;
                }
            }
            // The reply gives the height of the computed profile, not the requested rise.
            return "Built a " + kindName + " arch over a " + width + "-wide opening (rise "
                    + plan.profile().height() + "): " + (count - carved) + " ring blocks"
                    + BlockPaletteParser.describePalette(palette) + (carve ? ", " + carved + " blocks carved" : "")
                    + ", " + BlockArguments.describeBox(plan.bounds())
                    + ". Limit left: " + target.getBudget().remaining() + ".";
        });
    }
}
