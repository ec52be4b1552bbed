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

    /** How far, in blocks, the player picks and the AI builds. */
    public static int buildReach() {
        return 384;
    }

    /**
     * Only the horizontal axes are compared; height plays no part.
     */
    public static int chebyshevDistance(int x1, int z1, int x2, int z2) {
        return Math.max(Math.abs(x1 - x2), Math.abs(z1 - z2));
    }

    public static boolean isWithin(int x1, int z1, int x2, int z2) {
        // The bound is inclusive: a distance of exactly 24 counts as near.
        return chebyshevDistance(x1, z1, x2, z2) <= NEAR_RADIUS;
    }
}
