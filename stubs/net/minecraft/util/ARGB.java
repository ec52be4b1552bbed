// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.util;

/** Packed 0xAARRGGBB colours: real arithmetic. */
public final class ARGB {
    private ARGB() {
    }

    public static int alpha(int argb) {
        return argb >>> 24;
    }

    public static int color(int alpha, int red, int green, int blue) {
        return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
    }

    /** Scales the alpha byte by {@code alphaMultiplier} (rounded down); 0 or less gives 0, 1 or more keeps the colour. */
    public static int multiplyAlpha(int argb, float alphaMultiplier) {
        if (argb == 0 || alphaMultiplier <= 0.0F) {
            return 0;
        }
        if (alphaMultiplier >= 1.0F) {
            return argb;
        }
        float alpha = (float) alpha(argb) / 255.0F * alphaMultiplier;
        return (int) Math.floor(alpha * 255.0F) << 24 | argb & 0xFFFFFF;
    }
}
