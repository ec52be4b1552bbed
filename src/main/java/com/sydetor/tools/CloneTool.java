/*
 * Copies a box of blocks, with their block entity data, to a new place, optionally mirrored and
 * turned. run reads the corners and the target, and Box.create builds the offset mapping and the
 * turned extents from the source size and the rotation argument. The mapping's quarter turns
 * become a Minecraft Rotation so that block states turn along with the positions. Inside
 * context.execute, every source block is read into an ordered map before the destination is
 * checked, charged and written. Each state is mirrored before it is rotated, and the source volume
 * is what gets charged.
 */
package com.sydetor.tools;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The clone tool: copies a box elsewhere, turned and mirrored, block data included. */
final class CloneTool extends AbstractTool {

    CloneTool(WorldQuery query) {
        super(query, "clone",
                "Copies the box between source_min and source_max (both included) so that its lowest corner lands "
                        + "on 'target', with every block's state and data (chest contents, sign text). rotation "
                        + "turns the copy by quarter turns clockwise seen from above; mirror_x swaps east and west, "
                        + "mirror_z north and south, before the turn. Stairs, doors and other facing blocks turn with "
                        + "the copy. Source and destination may overlap. Example: {\"source_min\":{\"x\":0,\"y\":64,"
                        + "\"z\":0},\"source_max\":{\"x\":6,\"y\":70,\"z\":8},\"target\":{\"x\":20,\"y\":64,\"z\":0},"
                        + "\"rotation\":1}. Every block of the source counts against the block limit.",
                "{\"type\":\"object\",\"properties\":{\"source_min\":"
                        + BlockArguments.positionSchema("One corner of the box to copy.") + ",\"source_max\":"
                        + BlockArguments.positionSchema("The opposite corner of the box to copy.") + ",\"target\":"
                        + BlockArguments.positionSchema("The destination box's lowest corner (lowest x, y and z),"
                        + " after turning and mirroring.")
                        + ",\"rotation\":{\"type\":\"integer\",\"default\":0,\"description\":\"Quarter turns clockwise"
                        + " seen from above (1 turns east into south); any integer, taken modulo 4. Default 0.\"},"
                        + "\"mirror_x\":{\"type\":\"boolean\",\"default\":false,\"description\":\"Swap east and west."
                        + " Default false.\"},\"mirror_z\":{\"type\":\"boolean\",\"default\":false,\"description\":"
                        + "\"Swap north and south. Default false.\"}},"
                        + "\"required\":[\"source_min\",\"source_max\",\"target\"]}");
    }

    @Override
    protected String run(JsonObject args) {
        Cuboid source = Cuboid.of(ToolArgs.getCoord(args, "source_min"), ToolArgs.getCoord(args, "source_max"));
        GridOffset target = ToolArgs.getCoord(args, "target");
        boolean mirrorX = ToolArgs.getBoolean(args, "mirror_x", false);
        boolean mirrorZ = ToolArgs.getBoolean(args, "mirror_z", false);
        // The destination's extents come from box rather than from source, because a quarter turn
        // can exchange width and depth.
        Box box = Box.create((int) source.width(), (int) source.height(), (int) source.depth(),
                ToolArgs.getIntOrDefault(args, "rotation", 0), mirrorX, mirrorZ);
        // Quarter turns become Rotation values: 1 gives CLOCKWISE_90, 2 gives CLOCKWISE_180 and 3
        // gives COUNTERCLOCKWISE_90, which equals three clockwise quarters. Any other value leaves
        // states unturned.
        Rotation rotation = switch (box.getRotation()) {
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
        // Spans from target to target plus the turned extents minus one. A target of (20,64,0)
        // with a box 9 wide, 7 high and 7 deep ends at (28,70,6).
        Cuboid destination = new Cuboid(target,
                target.offsetBy(box.getWidth() - 1, box.getHeight() - 1, box.getDepth() - 1));
        // The whole source volume is charged, including air and blocks that turn out unchanged.
        long count = source.volume();

        return context.execute("clone", t -> {
            // Checked first, so a huge source is refused before it is read.
            t.getBudget().checkAvailable(count);
            // The source must be loaded before its states and block entities are read.
            t.checkAreaLoaded(source);
            // Every source block is read before any is written, so an overlapping destination is safe.
            LevelReader reader = t.getReader();
            Map<GridOffset, BlockData> copied = new LinkedHashMap<>();
            source.forEachBlock(Cuboid.FillMode.SOLID, offset -> {
                BlockPos pos = ToolArgs.toBlockPos(offset);
                // A block entity's data is saved with full metadata through the reader's
                // registries. Blocks without one store a null tag.
                BlockEntity entity = reader.getBlockEntity(pos);
                copied.put(offset, new BlockData(t.getBlockState(pos),
                        entity == null ? null : entity.saveWithFullMetadata(reader.registryAccess())));
            });
            // The destination is checked only after the read but before the budget is consumed and
            // anything is written, so a refused destination costs nothing.
            t.checkAreaInZone(destination);
            t.getBudget().consume(count);
            int changed = 0;
            for (Map.Entry<GridOffset, BlockData> entry : copied.entrySet()) {
                GridOffset from = entry.getKey();
                // The offset is taken relative to the source's minimum corner. From (3,65,2) in a
                // box starting at (0,64,0), the relative offset (3,1,2) goes through the box's
                // mirror and turn, then gets added to target.
                GridOffset to = box.transform(from.x() - source.getMin().x(), from.y() - source.getMin().y(),
                        from.z() - source.getMin().z());
                BlockState state = entry.getValue().state();
                // FRONT_BACK swaps east and west and LEFT_RIGHT swaps north and south. Both are
                // applied before the rotation, matching a mirror done before the turn.
                if (mirrorX) {
                    state = state.mirror(Mirror.FRONT_BACK);
                }
                if (mirrorZ) {
                    state = state.mirror(Mirror.LEFT_RIGHT);
                }
                // A null tag writes the block alone, as setBlock does.
                if (t.setBlockWithTag(ToolArgs.toBlockPos(target.offsetBy(to.x(), to.y(), to.z())),
                        state.rotate(rotation), entry.getValue().nbt())) {
                    // Counts only the writes that setBlockWithTag reports as changing the world.
                    changed++;
                }
            }
            int turns = box.getRotation();
            return "Cloned " + count + " blocks from the box " + BlockArguments.describeBox(source) + " to the box "
                    + BlockArguments.describeBox(destination)
                    + (turns == 0 ? "" : ", turned " + turns + " quarter turn" + (turns == 1 ? "" : "s") + " clockwise")
                    + (mirrorX || mirrorZ
                            ? ", mirrored along " + (mirrorX && mirrorZ ? "x and z" : mirrorX ? "x" : "z") : "")
                    + ": " + changed + " changed. Limit left: " + t.getBudget().remaining() + ".";
        });
    }
}
