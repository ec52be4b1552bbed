/*
 * Builds one JSON object that describes the player and their surroundings, for deciding where to
 * build. run reads everything from a new PlayerContext and its level, adding the fields to a
 * single object. These cover position and orientation, biome, the crosshair block within build
 * reach, the x/z step for each relative direction, surface samples ahead, landmarks, held item,
 * time, world height bounds and block limit. When a zone is selected, it is added as well.
 * directionOffset and coordinates build the small {dx,dz} and {x,y,z} objects, and surfaceSamples
 * walks straight ahead along the yaw. The result is the object's JSON text.
 */
package com.sydetor.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Snapshot of the player: where they are, which way they look, what their
 * crosshair rests on, the ground ahead, named places, time, world bounds and
 * the selected zone.
 */
final class PlayerInfoTool extends AbstractTool {

    /**
     * The schema admits no arguments at all, through additionalProperties false.
     */
    PlayerInfoTool(WorldQuery worldQuery) {
        super(worldQuery, "player_info",
            "Returns where the player is and what they are looking at: position, facing, "
                + "dimension, the biome (choose materials and trees that suit it), the block in "
                + "the crosshair (as far as a build can reach, water included: that is what "
                + "\"there\" and \"over there\" mean), the ground ahead at 10, 20, 40... blocks, "
                + "which way left, right, forward and back point in world coordinates, the places "
                + "the player may mean (the world's spawn, their bed, where they last died, the "
                + "builds made earlier with where each stands), the item in hand, time of day, "
                + "the world's build height and the block limit per build. Call this first, "
                + "before building.",
            "{\"type\":\"object\",\"properties\":{},\"additionalProperties\":false}");
    }

    @Override
    protected String run(JsonObject args) {
        PlayerContext player = context.createContext();
        LevelReader reader = player.getLevel();
        JsonObject info = new JsonObject();
        info.addProperty("player", player.getPlayerName());

        BlockPos pos = player.getBlockPosition();
        JsonObject position = new JsonObject();
        position.addProperty("x", pos.getX());
        position.addProperty("y", pos.getY());
        position.addProperty("z", pos.getZ());
        info.add("position", position);
        info.addProperty("facing", player.getFacing().getName());
        // Yaw and pitch are rounded to one decimal: 123.456 becomes 1234.56, which rounds to 1235
        // and then gives 123.5.
        info.addProperty("yaw", Math.round(player.getYaw() * 10.0) / 10.0);
        info.addProperty("pitch", Math.round(player.getPitch() * 10.0) / 10.0);
        info.addProperty("dimension", player.getDimensionId());
        // The biome is reported as "unknown" when its holder has no registry key.
        info.addProperty("biome", reader.getBiome(pos).unwrapKey()
            .map(key -> key.identifier().toString()).orElse("unknown"));

        HitResult crosshair = player.pickTarget(BlockDistance.buildReach(), true);
        if (crosshair.getType() == HitResult.Type.BLOCK && crosshair instanceof BlockHitResult hit) {
            BlockState state = reader.getBlockState(hit.getBlockPos());
            // Counts waterlogged blocks as liquid too, since only the fluid state is checked.
            boolean liquid = !state.getFluidState().isEmpty();
            JsonObject looking = new JsonObject();
            looking.addProperty("x", hit.getBlockPos().getX());
            looking.addProperty("y", hit.getBlockPos().getY());
            looking.addProperty("z", hit.getBlockPos().getZ());
            looking.addProperty("block", BlockStates.serialize(state));
            looking.addProperty("face", hit.getDirection().getName());
            // Measured from the eye to the exact hit point and rounded to whole blocks, so it can
            // differ by one from a block-centre distance.
            looking.addProperty("distance", Math.round(
                player.getEyePosition().distanceTo(hit.getLocation())));
            looking.addProperty("is_water_or_lava", liquid);
            // A solid top face was hit: the block above it is where a build starts.
            if (!liquid && hit.getDirection() == Direction.UP) {
                JsonObject above = new JsonObject();
                above.addProperty("x", hit.getBlockPos().getX());
                above.addProperty("y", hit.getBlockPos().getY() + 1);
                above.addProperty("z", hit.getBlockPos().getZ());
                looking.add("first_free_block_above", above);
            }
            info.add("looking_at", looking);
        } else {
            // In this case looking_at is a string instead of an object, so readers of this JSON
            // must accept both types.
            info.addProperty("looking_at", "nothing within " + BlockDistance.buildReach()
                + " blocks (the sky, or ground that is not loaded): use ahead");
        }

        // The step in x and z for one block in each direction relative to the player's yaw.
        Heading heading = Heading.fromYaw(player.getYaw());
        JsonObject directions = new JsonObject();
        // Each entry comes from Heading's unit step for that direction, and the "compass" text
        // explains the signs.
        directions.add("forward", directionOffset(heading.forwardX(), heading.forwardZ()));
        directions.add("right", directionOffset(heading.rightX(), heading.rightZ()));
        directions.add("left", directionOffset(heading.leftX(), heading.leftZ()));
        directions.add("back", directionOffset(heading.backX(), heading.backZ()));
        directions.addProperty("compass", "north is -z, south is +z, east is +x, west is -x; "
            + "each entry is the step in x and z for one block that way");
        info.add("directions", directions);

        // The surface at 10, 20, 40... blocks straight ahead.
        info.add("ahead", surfaceSamples(player, reader, pos));
        info.addProperty("build_reach_blocks", BlockDistance.buildReach());

        // The same landmark list that map_area marks; the player's position is passed along with
        // it.
        info.add("places", LandmarkReport.toJson(LandmarkReport.collectLandmarks(context, player), pos));

        ItemStack held = player.getMainHandItem();
        // An empty hand leaves held_item out instead of reporting air.
        if (!held.isEmpty()) {
            info.addProperty("held_item", BuiltInRegistries.ITEM.getKey(held.getItem()).toString());
        }

        JsonObject time = new JsonObject();
        // The raw clock tick count is reported alongside the is_day flag.
        time.addProperty("clock_ticks", player.getClockTime());
        time.addProperty("is_day", player.isDaylight());
        info.add("time", time);

        JsonObject world = new JsonObject();
        world.addProperty("min_y", reader.getMinY());
        world.addProperty("max_y", reader.getMaxY());
        info.add("world", world);
        info.addProperty("build_limit", context.getBlockLimit());

        // The zone block appears only while a zone is selected. Its dimension comes from
        // context.getZone() and is left out when null.
        context.getSelectedZone().ifPresent(zone -> {
            JsonObject zoneInfo = new JsonObject();
            zoneInfo.add("min", coordinates(zone.getMin().x(), zone.getMin().y(), zone.getMin().z()));
            zoneInfo.add("max", coordinates(zone.getMax().x(), zone.getMax().y(), zone.getMax().z()));
            zoneInfo.add("size", coordinates(zone.sizeX(), zone.sizeY(), zone.sizeZ()));
            if (context.getZone().getDimension() != null) {
                zoneInfo.addProperty("dimension", context.getZone().getDimension());
            }
            zoneInfo.addProperty("rule", "Build only inside this zone; "
                + "every tool refuses to write outside it.");
            info.add("zone", zoneInfo);
        });

        return info.toString();
    }

    private static JsonObject directionOffset(int dx, int dz) {
        JsonObject object = new JsonObject();
        object.addProperty("dx", dx);
        object.addProperty("dz", dz);
        return object;
    }

    /** Surface at increasing distances straight ahead of the player's yaw. */
    private static JsonArray surfaceSamples(PlayerContext player, LevelReader reader, BlockPos playerPos) {
        // Minecraft's yaw 0 faces +z (south) and yaw 90 faces -x (west). With -sin and cos, yaw 90
        // gives forwardX = -1 and forwardZ close to 0, which is west.
        double yaw = Math.toRadians(player.getYaw());
        double forwardX = -Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        JsonArray samples = new JsonArray();
        // The distances double and are sorted ascending, so the first one beyond reach ends the
        // loop. If buildReach() were 100, samples would be taken at 10, 20, 40 and 80.
        for (int distance : new int[]{10, 20, 40, 80, 160, 320}) {
            if (distance > BlockDistance.buildReach()) {
                break; // beyond build reach
            }
            // Adding 0.5 measures from the block's centre, and floor rounds negative coordinates
            // down: -3.2 becomes -4, not -3.
            int x = (int) Math.floor(playerPos.getX() + 0.5 + forwardX * distance);
            int z = (int) Math.floor(playerPos.getZ() + 0.5 + forwardZ * distance);
            // Unloaded points are skipped, so the array can have gaps; each sample's distance
            // field says which point it is.
            if (!reader.hasChunk(Math.floorDiv(x, 16), Math.floorDiv(z, 16))) {
                continue; // not loaded
            }
            // NO_LEAVES looks through tree canopies to the ground below, unlike map_area's
            // MOTION_BLOCKING. Fluids still count, which is why the water flag can be true.
            int groundY = reader.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1;
            BlockState surface = reader.getBlockState(new BlockPos(x, groundY, z));
            JsonObject sample = new JsonObject();
            sample.addProperty("distance", distance);
            sample.addProperty("x", x);
            sample.addProperty("z", z);
            sample.addProperty("ground_y", groundY);
            sample.addProperty("surface", BlockStates.serialize(surface));
            sample.addProperty("water", !surface.getFluidState().isEmpty());
            samples.add(sample);
        }
        return samples;
    }

    /**
     * Used for the zone's min, max and size, with size given in blocks per axis.
     */
    private static JsonObject coordinates(int x, int y, int z) {
        JsonObject object = new JsonObject();
        object.addProperty("x", x);
        object.addProperty("y", y);
        object.addProperty("z", z);
        return object;
    }
}
