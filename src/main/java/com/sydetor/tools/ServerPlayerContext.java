/*
 * Adapts a server player to the player context used by the tools. Each getter reads the player or
 * its current level at call time, with nothing cached. Spawn, bed and death points are returned
 * only when they lie in the dimension the player is in now.
 */
package com.sydetor.tools;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** The {@link PlayerContext} of the player on the integrated server. */
final class ServerPlayerContext implements PlayerContext {

    private final ServerPlayer player;

    ServerPlayerContext(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Reading the level on each call keeps every getter correct after the player changes
     * dimension.
     */
    private ServerLevel level() {
        return player.level();
    }

    @Override
    public String getPlayerName() {
        return player.getName().getString();
    }

    @Override
    public BlockPos getBlockPosition() {
        return player.blockPosition();
    }

    @Override
    public float getYaw() {
        return player.getYRot();
    }

    @Override
    public float getPitch() {
        return player.getXRot();
    }

    @Override
    public Direction getFacing() {
        return player.getDirection();
    }

    @Override
    public Vec3 getEyePosition() {
        return player.getEyePosition();
    }

    @Override
    public LevelReader getLevel() {
        return level();
    }

    @Override
    public String getDimensionId() {
        return level().dimension().identifier().toString();
    }

    @Override
    public HitResult pickTarget(double range, boolean hitFluids) {
        // A partial tick of 1.0 casts the ray from the player's current position and rotation.
        return player.pick(range, 1.0F, hitFluids);
    }

    @Override
    public ItemStack getMainHandItem() {
        return player.getMainHandItem();
    }

    @Override
    public long getClockTime() {
        // Time comes from the overworld clock, even when the player is in another dimension.
        return level().getOverworldClockTime();
    }

    @Override
    public boolean isDaylight() {
        return level().isBrightOutside();
    }

    @Override
    public Optional<GlobalPos> getSpawnPoint() {
        // The level's respawn data is always present, so the result is empty only when it belongs
        // to another dimension.
        return inThisDimension(Optional.of(level().getRespawnData().globalPos()));
    }

    @Override
    public Optional<GlobalPos> getBedPoint() {
        ServerPlayer.RespawnConfig bed = player.getRespawnConfig();
        // The respawn config can be null; in that case the result is empty.
        return inThisDimension(Optional.ofNullable(bed).map(config -> config.respawnData().globalPos()));
    }

    @Override
    public Optional<GlobalPos> getLastDeathPoint() {
        return inThisDimension(player.getLastDeathLocation());
    }

    @Override
    public Optional<ServerLevel> getServerLevel() {
        return Optional.of(level());
    }

    private Optional<GlobalPos> inThisDimension(Optional<GlobalPos> point) {
        // Drops a point from another dimension. For example, a death in the Nether gives empty
        // while the player stands in the Overworld.
        return point.filter(pos -> pos.dimension().equals(level().dimension()));
    }
}
