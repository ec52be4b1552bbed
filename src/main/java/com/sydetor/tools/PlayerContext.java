package com.sydetor.tools;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** The acting player, as the tools see it. */
public interface PlayerContext {

    String getPlayerName();

    BlockPos getBlockPosition();

    float getYaw();

    float getPitch();

    Direction getFacing();

    Vec3 getEyePosition();

    LevelReader getLevel();

    /** For example {@code minecraft:overworld}. */
    String getDimensionId();

    /**
     * RemoteWorldGateway passes hitFluids false, so a fluid does not stop the ray. It then checks
     * that the result is a block hit before it uses the position.
     */
    HitResult pickTarget(double range, boolean hitFluids);

    ItemStack getMainHandItem();

    long getClockTime();

    boolean isDaylight();

    /** The world spawn, in the current dimension only. */
    Optional<GlobalPos> getSpawnPoint();

    /** The player's own respawn point, in the current dimension only. */
    Optional<GlobalPos> getBedPoint();

    /** Where the player last died, in the current dimension only. */
    Optional<GlobalPos> getLastDeathPoint();

    /** Present only on the server side. */
    Optional<ServerLevel> getServerLevel();
}
