/*
 * Holds the fonts, the ARGB color palette and the color helpers that the HUD pills and canvas
 * share. The text factories wrap a string in a literal Component styled with one of three font
 * resources in the mod's namespace. Callers measure width with the same component they draw, so
 * layout matches the rendered text. blendColors interpolates each channel between two colors, and
 * withAlpha fades a color by scaling its alpha. The pills use withAlpha to follow their
 * visibility.
 */
package com.sydetor.tools;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.ARGB;

/** Shared fonts, the ARGB palette and color helpers. */
public final class UiTheme {
    private UiTheme() {
    }

    /** UI fonts, by resource id in the mod's namespace. */
    public static final FontDescription.Resource uiFont =
            new FontDescription.Resource(SydeTorMod.identifier("ui"));
    public static final FontDescription.Resource boldFont =
            new FontDescription.Resource(SydeTorMod.identifier("ui_bold"));
    public static final FontDescription.Resource monoFont =
            new FontDescription.Resource(SydeTorMod.identifier("mono"));

    /**
     * The font is set through the Style alone, so a width measured from this component matches the
     * drawn text.
     */
    public static MutableComponent uiText(String text) {
        return Component.literal(text).withStyle(Style.EMPTY.withFont(uiFont));
    }

    public static MutableComponent boldText(String text) {
        return Component.literal(text).withStyle(Style.EMPTY.withFont(boldFont));
    }

    public static MutableComponent monoText(String text) {
        return Component.literal(text).withStyle(Style.EMPTY.withFont(monoFont));
    }

    /**
     * Each palette entry is a packed ARGB int with alpha in the top byte, and that alpha is the
     * base that withAlpha scales.
     */
    public static final int TEXT = 0xF2FFFFFF;
    public static final int HINT_TEXT = 0xA8FFFFFF;
    public static final int SELECTION_FILL = 0x66FFFFFF;
    public static final int ICON_IDLE = 0xFF49C5A4;
    public static final int SHADOW_SOFT = 0x4049C5A4;
    public static final int ACCENT_AMBER = 0xFFFFC857;
    public static final int ACCENT_TEAL = 0xFF82EC9C;
    public static final int ALERT_RED = 0xFFF64D56;
    public static final int HIGHLIGHT_VEIL = 0x1FFFFFFF;
    public static final int PANEL_DARK = 0xFF5FDDB2;
    public static final int BUTTON_FILL = 0xFF1FB88C;
    public static final int CARD_FILL = 0xFF16A384;
    public static final int BACKDROP = 0xFF0B7A78;
    public static final int TRACK_FILL = 0x5249C5A4;
    public static final int BORDER_SOFT = 0x3319C48A;
    public static final int CHIP_FILL = 0x3349C5A4;
    public static final int OUTLINE_FAINT = 0x2219C48A;
    public static final int SCRIM = 0x99B8F26E;
    public static final int GLOW_PALE = 0x6619C48A;

    /**
     * Each channel is interpolated linearly and rounded. For example, a channel going from 0 to
     * 200 at fraction 0.25 gives 50. Fractions outside 0..1 are clamped, so -1 returns from
     * unchanged.
     */
    public static int blendColors(int from, int to, float fraction) {
        float clamped = Math.max(0, Math.min(1, fraction));
        // The alpha is read with an unsigned shift, so a byte of 0x80 or more doesn't come out
        // negative.
        int alpha = Math.round((from >>> 24) + ((to >>> 24) - (from >>> 24)) * clamped);
        int red = Math.round((from >> 16 & 0xFF) + ((to >> 16 & 0xFF) - (from >> 16 & 0xFF)) * clamped);
        int green = Math.round((from >> 8 & 0xFF) + ((to >> 8 & 0xFF) - (from >> 8 & 0xFF)) * clamped);
        int blue = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * clamped);
        return ARGB.color(alpha, red, green, blue);
    }

    /** Same color with its alpha scaled by {@code strength}, clamped to 0..1. */
    public static int withAlpha(int color, float strength) {
        // The clamp keeps the multiplier in 0..1. For example, strength 1.5 leaves the alpha
        // unchanged and a negative strength gives alpha 0.
        return ARGB.multiplyAlpha(color, Math.max(0, Math.min(1, strength)));
    }
}
