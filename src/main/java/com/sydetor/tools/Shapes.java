package com.sydetor.tools;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.ARGB;

/**
 * <p>Rounded-rectangle and glass panel drawing helpers. Shapes are built from
 * horizontal scanline spans with anti-aliased corner edges and anti-aliased span ends.
 * Coordinates are LOGICAL GUI units; the GUI pose is scaled by the inverse of
 * {@link #getGuiScale()} so every span is drawn in physical framebuffer pixels
 * regardless of the Minecraft GUI scale.</p>
 *
 * <p>Glass panels can additionally queue a {@link GlassBlurRenderer.GlassBlurState},
 * which blits a blurred copy of the backdrop behind the panel.</p>
 */
public final class Shapes {
    private Shapes() {
    }

    /**
     * GUI scale factor, at least 1. Shapes are drawn in physical pixels by scaling the
     * pose by its inverse.
     */
    public static float getGuiScale() {
        return Math.max(1, Minecraft.getInstance().getWindow().getGuiScale());
    }

    /**
     * Glass panel: a soft drop shadow, a dark green tint (lighter when the backdrop blur
     * is active), a white highlight over the upper part and a rim that is brighter
     * top-left and fainter bottom-right. When the blur is enabled and has not failed,
     * the blurred backdrop is queued as a picture-in-picture state behind the panel;
     * otherwise the panel renders on its own translucent tint.
     */
    public static void drawGlassPanel(final GuiGraphicsExtractor extract, final float x, final float y, final float w,
                                      final float h, final float radius, final float alpha) {
        final float scale = getGuiScale();
        final int px = Math.round(x * scale);
        final int py = Math.round(y * scale);
        final int pw = Math.round(w * scale);
        final int ph = Math.round(h * scale);
        // Radius is clamped to half the shorter physical side so the top and bottom corner arcs
        // never overlap; e.g. pw=40, ph=10, radius 8 at scale 2 gives 16, clamped to 5.
        final int pr = Math.max(0, Math.min(Math.round(radius * scale), Math.min(pw, ph) / 2));
        // Panels under 4 physical pixels or with alpha at or below 0.01 draw nothing, and no blur
        // state is queued for them.
        if (pw < 4 || ph < 4 || alpha <= 0.01f) {
            return;
        }
        boolean blurred = false;
        // The blur state is queued before the pose is scaled, so it receives the GUI-space pose;
        // the blur renderer applies the 1/guiScale step on its own.
        if (Assistant.getSettingsStore().getSettings().isBlur() && !GlassBlurRenderer.isFailed()) {
            GuiRenderAccess.getInstance().getRenderState(extract).addPicturesInPictureState(
                    GlassBlurRenderer.createRenderState(extract.pose(), px, py, pw, ph, pr, Math.round(scale), alpha));
            // isActive reflects the last blur run, so the lighter tint only applies after a run
            // has already succeeded; until then the panel keeps the opaque 0.56 tint.
            blurred = GlassBlurRenderer.isActive();
        }
        extract.pose().pushMatrix();
        extract.pose().scale(1f / scale, 1f / scale);
        drawShadow(extract, px, py, pw, ph, pr, alpha);
        // With the blurred backdrop behind it, a lighter tint is enough, since the blur already
        // separates the panel from the scene.
        final float tintAlpha = blurred ? 0.26f : 0.56f;
        fillVerticalGradient(extract, px, py, pw, ph, pr,
                t -> ARGB.color(toAlphaByte(tintAlpha * alpha), 12, 24, 20));
        fillVerticalGradient(extract, px, py, pw, ph, pr,
                t -> t < 0.55f ? ARGB.color(toAlphaByte(0.17f * (1f - t / 0.55f) * alpha), 255, 255, 255) : 0);
        fillRoundedRim(extract, px, py, pw, ph, pr, 1,
                (u, v) -> ARGB.color(toAlphaByte(lerp(0.62f, 0.10f, (u + v) / 2f) * alpha), 255, 255, 255));
        extract.pose().popMatrix();
    }

    public static void fillRoundedRect(final GuiGraphicsExtractor extract, final float x, final float y, final float w,
                                       final float h, final float radius, final int color) {
        final float scale = getGuiScale();
        final int px = Math.round(x * scale);
        final int py = Math.round(y * scale);
        final int pw = Math.round(w * scale);
        final int ph = Math.round(h * scale);
        final int pr = Math.max(0, Math.min(Math.round(radius * scale), Math.min(pw, ph) / 2));
        // A colour whose alpha byte is zero is skipped here, and fillAntiAliasedSpan would skip it
        // anyway.
        if (pw < 2 || ph < 2 || color >>> 24 == 0) {
            return;
        }
        extract.pose().pushMatrix();
        extract.pose().scale(1f / scale, 1f / scale);
        fillVerticalGradient(extract, px, py, pw, ph, pr, t -> color);
        extract.pose().popMatrix();
    }

    public static void fillRoundedRectGradient(final GuiGraphicsExtractor extract, final float x, final float y,
                                               final float w, final float h, final float radius, final int from,
                                               final int to) {
        final float scale = getGuiScale();
        final int px = Math.round(x * scale);
        final int py = Math.round(y * scale);
        final int pw = Math.round(w * scale);
        final int ph = Math.round(h * scale);
        final int pr = Math.max(0, Math.min(Math.round(radius * scale), Math.min(pw, ph) / 2));
        // The fill is skipped only when both ends are fully transparent, since a gradient into a
        // transparent end still draws.
        if (pw < 2 || ph < 2 || (from >>> 24 == 0 && to >>> 24 == 0)) {
            return;
        }
        extract.pose().pushMatrix();
        extract.pose().scale(1f / scale, 1f / scale);
        fillVerticalGradient(extract, px, py, pw, ph, pr, t -> UiTheme.blendColors(from, to, t));
        extract.pose().popMatrix();
    }

    public static void outlineRoundedRectVerticalGradient(final GuiGraphicsExtractor extract, final float x, final float y,
                                                       final float w, final float h, final float radius, final int top,
                                                       final int bottom) {
        final float scale = getGuiScale();
        final int px = Math.round(x * scale);
        final int py = Math.round(y * scale);
        final int pw = Math.round(w * scale);
        final int ph = Math.round(h * scale);
        final int pr = Math.max(0, Math.min(Math.round(radius * scale), Math.min(pw, ph) / 2));
        if (pw < 4 || ph < 4 || (top >>> 24 == 0 && bottom >>> 24 == 0)) {
            return;
        }
        extract.pose().pushMatrix();
        extract.pose().scale(1f / scale, 1f / scale);
        // Only the one-pixel rim is drawn here, coloured by v, not a filled interior.
        fillRoundedRim(extract, px, py, pw, ph, pr, 1, (u, v) -> UiTheme.blendColors(top, bottom, v));
        extract.pose().popMatrix();
    }

    /**
     * Single-colour rounded outline, one physical pixel thick.
     */
    public static void outlineRoundedRect(final GuiGraphicsExtractor extract, final float x, final float y,
                                            final float w, final float h, final float radius, final int color) {
        outlineRoundedRect(extract, x, y, w, h, radius, color, 1);
    }

    /**
     * Single-colour rounded outline, {@code thickness} physical pixels thick
     * (at least one).
     */
    public static void outlineRoundedRect(final GuiGraphicsExtractor extract, final float x, final float y,
                                            final float w, final float h, final float radius, final int color,
                                            final int thickness) {
        final float scale = getGuiScale();
        final int px = Math.round(x * scale);
        final int py = Math.round(y * scale);
        final int pw = Math.round(w * scale);
        final int ph = Math.round(h * scale);
        final int pr = Math.max(0, Math.min(Math.round(radius * scale), Math.min(pw, ph) / 2));
        if (pw < 4 || ph < 4 || color >>> 24 == 0) {
            return;
        }
        extract.pose().pushMatrix();
        extract.pose().scale(1f / scale, 1f / scale);
        fillRoundedRim(extract, px, py, pw, ph, pr, Math.max(1, thickness), (u, v) -> color);
        extract.pose().popMatrix();
    }

    /**
     * Diagonal highlight streak made of three nested bands, swept from left to right
     * across the panel as {@code fillPercent} goes from 0 to 1. The bands are clipped to
     * the rounded shape and their ends are anti-aliased, so the sweep moves smoothly.
     */
    public static void drawGlassSweep(final GuiGraphicsExtractor extract, final float x, final float y, final float w,
                                       final float h, final float radius, final float fillPercent, final float alpha) {
        final float scale = getGuiScale();
        final int px = Math.round(x * scale);
        final int py = Math.round(y * scale);
        final int pw = Math.round(w * scale);
        final int ph = Math.round(h * scale);
        final int pr = Math.max(0, Math.min(Math.round(radius * scale), Math.min(pw, ph) / 2));
        if (pw < 4 || ph < 4 || alpha <= 0.01f) {
            return;
        }
        // The margin lets the streak start fully left of the panel at fillPercent 0 and finish
        // fully right of it at 1; e.g. ph=20 gives margin 11 and a sweep from -11 to pw+11.
        final float margin = ph * 0.55f;
        final float sweep = -margin + (pw + 2f * margin) * fillPercent;
        final float[] bandHalf = {ph * 0.26f, ph * 0.15f, ph * 0.07f};
        final float[] bandAlpha = {0.06f, 0.10f, 0.16f};
        extract.pose().pushMatrix();
        extract.pose().scale(1f / scale, 1f / scale);
        for (int row = 0; row < ph; row++) {
            final float inset = cornerInset(row, ph, pr);
            // The tilt shifts each row right towards the top and left towards the bottom by up to
            // half the margin, which slants the bands.
            final float tilt = (0.5f - (row + 0.5f) / ph) * margin;
            for (int band = 0; band < bandHalf.length; band++) {
                // Each band is clipped to the rounded outline of its row, so the streak never
                // spills past the corners.
                final float spanStart = Math.max(inset, sweep + tilt - bandHalf[band]);
                final float spanEnd = Math.min(pw - inset, sweep + tilt + bandHalf[band]);
                if (spanEnd > spanStart) {
                    fillAntiAliasedSpan(extract, px, py + row, spanStart, spanEnd,
                            ARGB.color(toAlphaByte(bandAlpha[band] * alpha), 255, 255, 255));
                }
            }
        }
        extract.pose().popMatrix();
    }

    private static void drawShadow(final GuiGraphicsExtractor extract, final int x, final int y, final int w,
                                   final int h, final int radius, final float alpha) {
        // Six rings, each 2 pixels wide and growing outwards, with fading strength; the rings do
        // not overlap, so their alphas never stack.
        final float[] strengths = {0.100f, 0.075f, 0.050f, 0.034f, 0.022f, 0.012f};
        final int ringWidth = 2;
        for (int ringIndex = 0; ringIndex < strengths.length; ringIndex++) {
            final int grow = ringIndex * ringWidth + ringWidth;
            final int shadowColor = ARGB.color(toAlphaByte(strengths[ringIndex] * alpha), 0, 0, 0);
            // The ring radius grows with the ring so each ring stays concentric with the panel
            // corners.
            fillRoundedRim(extract, x - grow, y - grow, w + 2 * grow, h + 2 * grow, radius + grow, ringWidth,
                    (u, v) -> shadowColor);
        }
    }

    /**
     * Fills a rounded rect row by row; runs of full-width rows with the same colour are
     * merged into one fill.
     */
    static void fillVerticalGradient(final GuiGraphicsExtractor extract, final int x, final int y, final int w,
                                     final int h, final int radius, final ColorRamp ramp) {
        int flatStart = -1;
        int flatColor = 0;
        for (int row = 0; row < h; row++) {
            final float indent = cornerInset(row, h, radius);
            final int color = ramp.at((row + 0.5f) / h);
            final boolean solid = indent <= 0f;
            // A solid row with the same colour extends the current merged run; transparent rows
            // and corner rows end it.
            if (solid && color != 0 && flatStart >= 0 && color == flatColor) {
                continue;
            }
            if (flatStart >= 0) {
                // The pending run is flushed before a row that breaks it, so rows are drawn in
                // top-to-bottom order.
                extract.fill(x, y + flatStart, x + w, y + row, flatColor);
                flatStart = -1;
            }
            if (color == 0) {
                continue;
            }
            if (solid) {
                flatStart = row;
                flatColor = color;
            } else {
                fillAntiAliasedSpan(extract, x, y + row, indent, w - indent, color);
            }
        }
        if (flatStart >= 0) {
            // A run that reaches the last row is flushed here, since no later row can close it.
            extract.fill(x, y + flatStart, x + w, y + h, flatColor);
        }
    }

    /**
     * Draws the rim of a rounded rect, {@code edgeBand} pixels thick, coloured by
     * {@code field}. u = left-to-right position, v = top-to-bottom position, both in (0..1).
     */
    static void fillRoundedRim(final GuiGraphicsExtractor extract, final int x, final int y, final int w,
                               final int h, final int radius, final int edgeBand, final ColorField field) {
        // Too small to hold a rim on both sides: the band would cover or overlap itself, so
        // nothing is drawn.
        if (w <= 2 * edgeBand || h <= 2 * edgeBand) {
            return;
        }
        final int innerRadius = Math.max(0, radius - edgeBand);
        int flatStart = -1;
        for (int row = 0; row < h; row++) {
            final float v = (row + 0.5f) / h;
            final float indent = cornerInset(row, h, radius);
            final boolean arcRow = row < edgeBand || row >= h - edgeBand;
            // The inner outline is the shape shrunk by edgeBand on every side, and its own corner
            // inset sets where the side band ends.
            final float innerIndent = arcRow ? 0f : cornerInset(row - edgeBand, h - 2 * edgeBand, innerRadius);
            // Rows where both outlines are straight have fixed-width side bands, and these are
            // batched into gradient fills.
            final boolean flat = !arcRow && indent <= 0f && innerIndent <= 0f;
            if (flat) {
                if (flatStart < 0) {
                    flatStart = row;
                }
                continue;
            }
            if (flatStart >= 0) {
                fillSideGradients(extract, x, y, w, h, edgeBand, flatStart, row, field);
                flatStart = -1;
            }
            if (arcRow) {
                // Top or bottom rim row: split into segments so the colour follows u across the width.
                final int segments = 12;
                for (int s = 0; s < segments; s++) {
                    // The twelve segments split the row between its own corner insets, so the
                    // colour follows u in twelve steps.
                    final float segStart = indent + (w - 2f * indent) * s / segments;
                    final float segEnd = indent + (w - 2f * indent) * (s + 1) / segments;
                    fillAntiAliasedSpan(extract, x, y + row, segStart, segEnd,
                            field.at((s + 0.5f) / segments, v));
                }
            } else {
                // Side rim: one span at each end of the row.
                fillAntiAliasedSpan(extract, x, y + row, indent, edgeBand + innerIndent,
                        field.at(0f, v));
                fillAntiAliasedSpan(extract, x, y + row, w - edgeBand - innerIndent, w - indent,
                        field.at(1f, v));
            }
        }
        if (flatStart >= 0) {
            fillSideGradients(extract, x, y, w, h, edgeBand, flatStart, h, field);
        }
    }

    /** Fills the left and right side bands of a run of straight rows with vertical gradients. */
    private static void fillSideGradients(final GuiGraphicsExtractor extract, final int x, final int y, final int w,
                                          final int h, final int edgeBand, final int fromRow, final int toRow,
                                          final ColorField field) {
        extract.fillGradient(x, y + fromRow, x + edgeBand, y + toRow,
                field.at(0f, (fromRow + 0.5f) / h), field.at(0f, (toRow - 0.5f) / h));
        extract.fillGradient(x + w - edgeBand, y + fromRow, x + w, y + toRow,
                field.at(1f, (fromRow + 0.5f) / h), field.at(1f, (toRow - 0.5f) / h));
    }

    /** Horizontal inset of row {@code row} caused by the rounded corners. */
    static float cornerInset(final int row, final int h, final int radius) {
        if (radius <= 0) {
            return 0f;
        }
        final float dy;
        // dy is the distance from the row centre to the arc centre; rows between the two corner
        // zones have no inset.
        if (row < radius) {
            dy = radius - (row + 0.5f);
        } else if (row < h - radius) {
            return 0f;
        } else {
            dy = (row + 0.5f) - (h - radius);
        }
        // The circle equation gives the arc's x offset; e.g. radius 4 and row 0 give dy 3.5, so
        // the inset is 4 - sqrt(3.75), about 2.06.
        return radius - (float) Math.sqrt(Math.max(0f, (float) radius * radius - dy * dy));
    }

    /**
     * Commits the columns {@code [start, end)} of row {@code y} with fractional
     * coverage at each end, so corners come out anti-aliased.
     */
    static void fillAntiAliasedSpan(final GuiGraphicsExtractor extract, final int x, final int y, final float start,
                                    final float end, final int color) {
        if (color >>> 24 == 0 || end <= start) {
            return;
        }
        final int first = (int) Math.floor(start);
        // first and last bound every pixel touched by the span, with last exclusive.
        final int last = (int) Math.ceil(end);
        if (last - first <= 0) {
            return;
        }
        if (last - first == 1) {
            // A span lying inside a single pixel fills it by the span's width.
            fillPixelCoverage(extract, x + first, y, color, end - start);
            return;
        }
        final float leftCoverage = (first + 1) - start;
        final float rightCoverage = end - (last - 1);
        int from = first;
        int to = last;
        // Coverage at or above 0.999 counts as full, so that end is left to the solid fill instead
        // of getting a separate pixel.
        if (leftCoverage < 0.999f) {
            fillPixelCoverage(extract, x + first, y, color, leftCoverage);
            from = first + 1;
        }
        if (rightCoverage < 0.999f) {
            fillPixelCoverage(extract, x + last - 1, y, color, rightCoverage);
            to = last - 1;
        }
        if (to > from) {
            extract.fill(x + from, y, x + to, y + 1, color);
        }
    }

    private static void fillPixelCoverage(final GuiGraphicsExtractor extract, final int x, final int y, final int color,
                                          final float coverage) {
        // Coverage of 2% or less is dropped, because it would be invisible.
        if (coverage <= 0.02f) {
            return;
        }
        extract.fill(x, y, x + 1, y + 1, coverage >= 0.999f ? color : ARGB.multiplyAlpha(color, coverage));
    }

    private static int toAlphaByte(final float alpha) {
        // Clamped to 0..255 so alpha products outside 0..1 still give a valid byte.
        return Math.max(0, Math.min(255, Math.round(alpha * 255f)));
    }

    /** Linear interpolation with the blend factor clamped to [0, 1]. */
    static float lerp(final float a, final float b, final float t) {
        return a + (b - a) * Math.max(0f, Math.min(1f, t));
    }

    interface ColorRamp {
        int at(float v);
    }

    interface ColorField {
        int at(float u, float v);
    }
}
