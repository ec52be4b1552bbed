package com.sydetor.tools;

/**
 * A build zone: an axis-aligned box between two corners. Both corners are included, so the smallest zone is one
 * block.
 */
public record BuildZone(GridOffset min, GridOffset max) {

    /** Longest edge a single zone may have, in blocks. */
    public static final int MAX_EXTENT = 128;

    /** Builds a zone from the two corners, whichever pair comes first. */
    public static BuildZone of(final GridOffset a, final GridOffset b) {
        // Sorts each axis separately, so any two opposite corners give the same zone with min at
        // or below max.
        return new BuildZone(
                new GridOffset(Math.min(a.x(), b.x()), Math.min(a.y(), b.y()), Math.min(a.z(), b.z())),
                new GridOffset(Math.max(a.x(), b.x()), Math.max(a.y(), b.y()), Math.max(a.z(), b.z()))
        );
    }

    /**
     * Whether two block positions still span a zone that fits the size limit.
     * {@code long} arithmetic, so that far-apart coordinates cannot overflow.
     */
    public static boolean withinSpan(final GridOffset a, final GridOffset b) {
        // Strictly below MAX_EXTENT because the zone includes both corners: a difference of 127
        // already gives an edge of 128 blocks.
        return Math.abs((long) a.x() - b.x()) < MAX_EXTENT
                && Math.abs((long) a.y() - b.y()) < MAX_EXTENT
                && Math.abs((long) a.z() - b.z()) < MAX_EXTENT;
    }

    public boolean contains(final int x, final int y, final int z) {
        return x >= min.x() && x <= max.x()
                && y >= min.y() && y <= max.y()
                && z >= min.z() && z <= max.z();
    }

    public boolean contains(final GridOffset pos) {
        return contains(pos.x(), pos.y(), pos.z());
    }

    /** Whether a whole cuboid lies inside, both of its corners. */
    public boolean contains(final Cuboid cuboid) {
        // Both corners inside is enough because the zone and the cuboid are both axis-aligned
        // boxes.
        return contains(cuboid.getMin()) && contains(cuboid.getMax());
    }

    public int sizeX() {
        return max.x() - min.x() + 1;
    }

    public int sizeY() {
        return max.y() - min.y() + 1;
    }

    public int sizeZ() {
        return max.z() - min.z() + 1;
    }

    /** The number of blocks in the zone. */
    public long volume() {
        // Widened to long before multiplying; each edge may reach 128, and sizes from BuildZone.of
        // itself are not limited, so int could overflow.
        return (long) sizeX() * sizeY() * sizeZ();
    }

    /** {@code "20 × 6 × 12"} for the view and for the system prompt. */
    public String describeSize() {
        return sizeX() + " × " + sizeY() + " × " + sizeZ();
    }

    private static String describeCorner(final GridOffset corner) {
        return "x=" + corner.x() + " y=" + corner.y() + " z=" + corner.z();
    }

    /** The zone block of the system prompt. */
    public String describeForPrompt() {
        return "ZONE: the player selected a zone with their wand and wants this request built inside it.\n"
                + "Zone: from " + describeCorner(min) + " to " + describeCorner(max)
                + " (both corners inclusive), " + describeSize() + " blocks.\n"
                + "Build only inside this box. Every tool refuses to write outside it, and run_command"
                + " is disabled while the zone is active. You may look outside the zone (survey_terrain,"
                + " inspect_area, find_block) to fit the build to its surroundings: the far bank of a"
                + " river, the edge of a cliff, the neighbouring buildings. Fit the build to the size and"
                + " shape of the zone instead of trying to exceed it; if the whole idea cannot fit,"
                + " build the best version that does. Join the ground, or what is around the zone, at its edges.";
    }

    public GridOffset getMin() {
        return min;
    }

    public GridOffset getMax() {
        return max;
    }
}
