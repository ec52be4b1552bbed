package com.sydetor.tools;

/**
 * Horizontal (x/z) Chebyshev distance checks.
 */
public final class BlockDistance {
    /** Largest horizontal Chebyshev distance that counts as near. */
    public static final int NEAR_RADIUS = 24;
    /**
     * 900 is 30 squared; nothing in this class reads it.
     */
    public static final int SQUARED_LIMIT = 900;

    private BlockDistance() {
    }

    /** Maximum build height. */
    public static int maxHeight() {
        return 384;
    }

    /**
     * Only the horizontal axes are compared; height plays no part.
     */
    public static int chebyshevDistance(int dx, int dz, int ax, int az) {
        return Math.max(Math.abs(dx - ax), Math.abs(dz - az));
    }

    public static boolean isWithin(int dx, int dz, int ax, int az) {
        // The bound is inclusive: a distance of exactly 24 counts as near.
        return chebyshevDistance(dx, dz, ax, az) <= NEAR_RADIUS;
    }
}
