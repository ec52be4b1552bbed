package com.sydetor.tools;

/**
 * The horizontal direction a yaw faces, with one-block steps forward and to the
 * right, plus helpers that describe an offset in compass words.
 */
public record Heading(
        // The nearest of the four directions, by name.
        String name,
        // One step forward and one step to the right, as x and z.
        int forwardX, int forwardZ, int rightX, int rightZ) {

    public int leftX() { return -rightX; }
    public int leftZ() { return -rightZ; }
    public int backX() { return -forwardX; }
    public int backZ() { return -forwardZ; }

    /**
     * The nearest horizontal direction for a yaw in degrees: 0 faces south,
     * 90 west, 180 north and 270 east. A non-finite yaw counts as 0.
     */
    public static Heading fromYaw(float yawDegrees) {
        // The double remainder maps negative yaws into [0, 360): -90 becomes 270, which faces
        // east.
        float turned = Float.isFinite(yawDegrees) ? ((yawDegrees % 360f) + 360f) % 360f : 0f;
        String name;
        int forwardX; int forwardZ;
        // Each direction owns a 90 degree sector centred on its yaw, so 45 already counts as west
        // and 315 as south.
        if (turned < 45f || turned >= 315f) { name = "south"; forwardX = 0; forwardZ = 1; }
        else if (turned < 135f) { name = "west"; forwardX = -1; forwardZ = 0; }
        else if (turned < 225f) { name = "north"; forwardX = 0; forwardZ = -1; }
        else { name = "east"; forwardX = 1; forwardZ = 0; }
        // Right is forward turned a quarter clockwise: facing south (0, 1) gives right (-1, 0),
        // which is west.
        return new Heading(name, forwardX, forwardZ, -forwardZ, forwardX);
    }

    // Starting at north, clockwise.
    private static final String[] COMPASS = {
            "north", "north-east", "east", "south-east",
            "south", "south-west", "west", "north-west"};

    /** The eight-point compass name of a horizontal offset. */
    public static String compassName(int dx, int dz) {
        if (dx == 0 && dz == 0) return "here";
        // Each of the eight sectors spans 45 degrees, centred on its direction.
        long sector = Math.round(Math.toDegrees(Math.atan2(dx, -dz)) / 45.0);
        // floorMod maps the negative sectors west of north: -1 becomes 7, north-west, and +/-180
        // degrees gives 4 or -4, both south.
        return COMPASS[Math.floorMod(sector, 8)];
    }

    /** Distance and compass direction in words, such as "31 blocks north-west". */
    public static String describeDistance(int dx, int dz) {
        long blocks = Math.round(Math.hypot(dx, dz));
        // Offsets that round to zero blocks, such as none at all, read as "here" rather than a
        // distance with a direction.
        if (blocks == 0) return "here";
        return blocks + (blocks == 1 ? " block " : " blocks ") + compassName(dx, dz);
    }

    public String name() { return name; }

    public int forwardX() { return forwardX; }

    public int forwardZ() { return forwardZ; }

    public int rightX() { return rightX; }

    public int rightZ() { return rightZ; }
}
