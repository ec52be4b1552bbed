// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    protected Entity() {
    }

    public BlockPos blockPosition() {
        throw new UnsupportedOperationException("stand-in");
    }

    public double distanceToSqr(double x, double y, double z) {
        throw new UnsupportedOperationException("stand-in");
    }

    public Direction getDirection() {
        throw new UnsupportedOperationException("stand-in");
    }

    public Vec3 getEyePosition() {
        throw new UnsupportedOperationException("stand-in");
    }

    public Component getName() {
        throw new UnsupportedOperationException("stand-in");
    }

    public UUID getUUID() {
        throw new UnsupportedOperationException("stand-in");
    }

    public float getXRot() {
        throw new UnsupportedOperationException("stand-in");
    }

    public float getYRot() {
        throw new UnsupportedOperationException("stand-in");
    }

    public HitResult pick(double range, float partialTick, boolean hitFluids) {
        throw new UnsupportedOperationException("stand-in");
    }

    public Vec3 position() {
        throw new UnsupportedOperationException("stand-in");
    }
}
