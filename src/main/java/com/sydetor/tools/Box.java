package com.sydetor.tools;

/**
 * The orientation of a box-shaped part: its recorded size, a number of quarter
 * turns and an optional mirror along x and along z.
 *
 * Call it through transform(), which maps a position on the recorded grid to
 * where it ends up once the orientation is applied.
 */
public final class Box {
    private final int sizeX;
    private final int sizeY;
    private final int sizeZ;
    // Quarter turns, 0..3.
    private final int rotation;
    private final boolean flipX;
    private final boolean flipZ;

    private Box(int sizeX, int sizeY, int sizeZ, int rotation, boolean flipX, boolean flipZ) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.rotation = rotation;
        this.flipX = flipX;
        this.flipZ = flipZ;
    }

    // The rotation is normalised into 0..3, so any number of quarter turns is accepted.
    public static Box create(int sizeX, int sizeY, int sizeZ, int rotation, boolean flipX, boolean flipZ) {
        if (sizeX < 1 || sizeY < 1 || sizeZ < 1) {
            throw new IllegalArgumentException(
                    "A box needs a size of at least 1 in every direction, got " + sizeX + "x" + sizeY + "x" + sizeZ + ".");
        }
        // floorMod keeps negative turns in range: -1 becomes 3, and 5 becomes 1.
        return new Box(sizeX, sizeY, sizeZ, Math.floorMod(rotation, 4), flipX, flipZ);
    }

    // An odd number of quarter turns swaps the x and z extents.
    public int getWidth() { return rotation % 2 == 0 ? sizeX : sizeZ; }
    public int getHeight() { return sizeY; }
    public int getDepth() { return rotation % 2 == 0 ? sizeZ : sizeX; }
    public int getRotation() { return rotation; }
    public boolean isFlipX() { return flipX; }
    public boolean isFlipZ() { return flipZ; }

    /**
     * True only when transform returns its input unchanged.
     */
    public boolean isIdentity() {
        return rotation == 0 && !flipX && !flipZ;
    }

    /**
     * Where a position in the local, unoriented grid has ended up.
     *
     * Mirror first, rotate second.
     *
     * @throws IllegalArgumentException if the position is not on the recorded grid
     */
    public GridOffset transform(int localX, int localY, int localZ) {
        // Only positions on the recorded grid are accepted, so every result lies between 0 and the
        // rotated width or depth minus one.
        if (localX < 0 || localX >= sizeX
                || localY < 0 || localY >= sizeY
                || localZ < 0 || localZ >= sizeZ) {
            throw new IllegalArgumentException("Offset (" + localX + ", " + localY + ", " + localZ
                    + ") is outside a " + sizeX + "x" + sizeY + "x" + sizeZ + " box.");
        }

        // Mirroring happens on the recorded axes before rotating, so flipX always mirrors the
        // recorded x even when a quarter turn later makes it run along z.
        int x = flipX ? sizeX - 1 - localX : localX;
        int z = flipZ ? sizeZ - 1 - localZ : localZ;

        // Worked example for a 3x1x2 box at one quarter turn: local (0,0,0) lands at gx = 2-1-0 =
        // 1, gz = 0, within the 2-wide, 3-deep rotated footprint.
        int gx = switch (rotation) {
            case 0 -> x;
            // At odd rotations the result spans sizeZ along x and sizeX along z, matching getWidth
            // and getDepth.
            case 1 -> sizeZ - 1 - z;
            case 2 -> sizeX - 1 - x;
            default -> z;
        };
        int gz = switch (rotation) {
            case 0 -> z;
            case 1 -> x;
            case 2 -> sizeZ - 1 - z;
            default -> sizeX - 1 - x;
        };
        return new GridOffset(gx, localY, gz);
    }
}
