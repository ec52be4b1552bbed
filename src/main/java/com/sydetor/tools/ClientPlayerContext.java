/*
 * Answers questions about the local player and the client world by looking both up from the client
 * on every call, throwing IllegalStateException when either is gone. Data that exists only on the
 * server, such as the bed point and the server world, is always empty here, and spawn and death
 * points are only returned for the dimension the player is in.
 */
package com.sydetor.tools;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** The {@link PlayerContext} of the local player on the client. */
final class ClientPlayerContext implements PlayerContext {

    /**
     * Fetched afresh each call rather than cached, so answers follow a respawn or a change of
     * world.
     */
    private LocalPlayer localPlayer() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            throw new IllegalStateException("The player is not in a world any more.");
        }
        return player;
    }

    private ClientLevel localLevel() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            throw new IllegalStateException("The player is not in a world any more.");
        }
        return level;
    }

    @Override
    public String getPlayerName() {
        return localPlayer().getName().getString();
    }

    @Override
    public BlockPos getBlockPosition() {
        return localPlayer().blockPosition();
    }

    @Override
    public float getYaw() {
        return localPlayer().getYRot();
    }

    @Override
    public float getPitch() {
        return localPlayer().getXRot();
    }

    @Override
    public Direction getFacing() {
        return localPlayer().getDirection();
    }

    @Override
    public Vec3 getEyePosition() {
        return localPlayer().getEyePosition();
    }

    @Override
    public LevelReader getLevel() {
        return localLevel();
    }

    @Override
    public String getDimensionId() {
        // The dimension key's identifier as text, such as minecraft:overworld.
        return localLevel().dimension().identifier().toString();
    }

    @Override
    public HitResult pickTarget(double range, boolean hitFluids) {
        LocalPlayer player = localPlayer();
        // The partial tick is fixed at 1.0F; range is in blocks, and hitFluids decides whether
        // fluid blocks stop the ray.
        return player.pick(range, 1.0F, hitFluids);
    }

    @Override
    public ItemStack getMainHandItem() {
        return localPlayer().getMainHandItem();
    }

    @Override
    public long getClockTime() {
        return localLevel().getOverworldClockTime();
    }

    @Override
    public boolean isDaylight() {
        return localLevel().isBrightOutside();
    }

    @Override
    public Optional<GlobalPos> getSpawnPoint() {
        GlobalPos spawn = localLevel().getRespawnData().globalPos();
        // The spawn is offered only in its own dimension, so a player in the nether gets empty
        // when the spawn lies in the overworld.
        return spawn.dimension().equals(localLevel().dimension())
            ? Optional.of(spawn)
            : Optional.empty();
    }

    @Override
    public Optional<GlobalPos> getBedPoint() {
        // Not available on the client.
        return Optional.empty();
    }

    @Override
    public Optional<GlobalPos> getLastDeathPoint() {
        // The death location is kept only when it lies in the dimension the player is in now.
        return localPlayer().getLastDeathLocation()
            .filter(death -> death.dimension().equals(localLevel().dimension()));
    }

    @Override
    public Optional<ServerLevel> getServerLevel() {
        // The client has no server-side world.
        return Optional.empty();
    }
}
