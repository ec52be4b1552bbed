package com.sydetor.tools;

/**
 * Whole-number rounding with a finer-grid remainder kept aside.
 */
public final class Rounding {
    
    private Rounding() {
    }
    
    /** Result of a split: the nearest whole value and the offset of the grid point from it. */
    public record Split(int whole, float fraction) {
    }
    
    /**
     * Rounds {@code value} to the nearest whole and to a grid of {@code step}
     * divisions per unit; the fraction is the grid point's offset from the
     * whole. With {@code step == 1} this is plain rounding. A non-finite value
     * gives zero for both; a non-finite or non-positive step gives a zero
     * fraction.
     */
    public static Split split(float value, float step) {
        if (!Float.isFinite(value)) return new Split(0, 0f);
        int whole = Math.round(value);
        if (!Float.isFinite(step) || step <= 0) return new Split(whole, 0f);
        // Example: value 2.3, step 4 gives round(9.2)/4 = 2.25, minus whole 2, so the fraction is
        // 0.25.
        float fraction = Math.round(value * step) / step - (float) whole;
        // Dead band against float noise.
        return new Split(whole, Math.abs(fraction) < 1e-6f ? 0f : fraction);
    }
    
}
