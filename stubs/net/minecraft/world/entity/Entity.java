// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/** An entity in a level: position, yaw and pitch (degrees; yaw 0 faces south, +z), and a ray cast. */
public abstract class Entity {
    /**
     * Fixed here, where the game's eye height changes with pose, as when sneaking.
     */
    private static final double EYE_HEIGHT = 1.62;
    private static final Identifier WATER = Identifier.fromNamespaceAndPath("minecraft", "water");
    private static final Identifier LAVA = Identifier.fromNamespaceAndPath("minecraft", "lava");

    private final Level level;
    private final UUID uuid;
    private final String name;
    private volatile Vec3 position = new Vec3(0, 0, 0);
    private volatile float yRot;
    private volatile float xRot;

    protected Entity(Level level, UUID uuid, String name) {
        this.level = level;
        this.uuid = uuid;
        this.name = name;
    }

    public Level level() {
        return level;
    }

    public Vec3 position() {
        return position;
    }

    /** Stand-in for moving the entity (join, and the launcher's {@code tp}). */
    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public BlockPos blockPosition() {
        Vec3 pos = position;
        return new BlockPos((int) Math.floor(pos.x), (int) Math.floor(pos.y), (int) Math.floor(pos.z));
    }

    public ChunkPos chunkPosition() {
        return ChunkPos.containing(blockPosition());
    }

    public double distanceToSqr(double x, double y, double z) {
        Vec3 pos = position;
        double dx = pos.x - x;
        double dy = pos.y - y;
        double dz = pos.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** The horizontal direction of the yaw: 0 south, 90 west, 180 north, -90 east. */
    public Direction getDirection() {
        return switch (Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4)) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    public Vec3 getEyePosition() {
        Vec3 pos = position;
        return new Vec3(pos.x, pos.y + EYE_HEIGHT, pos.z);
    }

    public Component getName() {
        return Component.literal(name);
    }

    public UUID getUUID() {
        return uuid;
    }

    /** (pitch, yaw). */
    public Vec2 getRotationVector() {
        return new Vec2(xRot, yRot);
    }

    /**
     * Casts a ray from the eye along the look vector, block by block, up to {@code range}: the first non-air block
     * is hit on the face the ray enters. Fluid blocks stop the ray only when {@code hitFluids} is true. The partial
     * tick is ignored (the position is not interpolated).
     */
    public HitResult pick(double range, float partialTick, boolean hitFluids) {
        Vec3 start = getEyePosition();
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        double[] dir = {-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch)};
        double[] origin = {start.x, start.y, start.z};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] next = new double[3];
        double[] delta = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            cell[axis] = (int) Math.floor(origin[axis]);
            step[axis] = dir[axis] > 0 ? 1 : -1;
            double toBoundary = dir[axis] > 0 ? cell[axis] + 1 - origin[axis] : origin[axis] - cell[axis];
            delta[axis] = dir[axis] == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(dir[axis]);
            next[axis] = dir[axis] == 0 ? Double.POSITIVE_INFINITY : toBoundary * delta[axis];
        }
        while (true) {
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            double t = next[axis];
            if (t > range) {
                break;
            }
            cell[axis] += step[axis];
            next[axis] += delta[axis];
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            BlockState state = level.getBlockState(pos);
            // Any non-air block counts as a full cube here, where the game tests each block's
            // outline shape.
            if (state.isAir() || !hitFluids && isFluidBlock(state)) {
                continue;
            }
            Vec3 location = new Vec3(origin[0] + dir[0] * t, origin[1] + dir[1] * t, origin[2] + dir[2] * t);
            return new BlockHitResult(location, enteredFace(axis, step[axis]), pos);
        }
        Vec3 end = new Vec3(origin[0] + dir[0] * range, origin[1] + dir[1] * range, origin[2] + dir[2] * range);
        int axis = Math.abs(dir[0]) >= Math.abs(dir[1]) && Math.abs(dir[0]) >= Math.abs(dir[2]) ? 0
                : Math.abs(dir[1]) >= Math.abs(dir[2]) ? 1 : 2;
        BlockPos endPos = new BlockPos((int) Math.floor(end.x), (int) Math.floor(end.y), (int) Math.floor(end.z));
        return BlockHitResult.miss(end, enteredFace(axis, dir[axis] > 0 ? 1 : -1), endPos);
    }

    /** A block that is only a fluid: water or lava. */
    private static boolean isFluidBlock(BlockState state) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return id.equals(WATER) || id.equals(LAVA);
    }

    /** The face of a block that a ray moving {@code step} along {@code axis} (0 x, 1 y, 2 z) enters. */
    private static Direction enteredFace(int axis, int step) {
        return switch (axis) {
            case 0 -> step > 0 ? Direction.WEST : Direction.EAST;
            case 1 -> step > 0 ? Direction.DOWN : Direction.UP;
            default -> step > 0 ? Direction.NORTH : Direction.SOUTH;
        };
    }
}
