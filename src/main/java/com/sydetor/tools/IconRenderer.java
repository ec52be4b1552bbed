/*
 * Paints small single-color icons by filling each shape row by row in device pixels. draw converts
 * the GUI position and size to device pixels, scales the pose by the inverse GUI scale so that one
 * unit is one pixel, and dispatches on the icon type. Each painter works in a local
 * pixels-by-pixels box at the rounded left/top and emits horizontal anti-aliased spans through
 * Shapes.fillAntiAliasedSpan. Only the arrow painter keeps state: a static map of coverage tables
 * per pixel size.
 */
package com.sydetor.tools;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.ARGB;

/** Small vector-styled icon painters. */
final class IconRenderer {
    enum IconType { SPARK, GRID, CLOCK, SLIDERS, ARROW_UP, CHEVRON, MIC }
    private IconRenderer() {}

    static void draw(GuiGraphicsExtractor graphics, IconType type, float x, float y, float size, int color) {
        // A fully transparent color skips all work, including the matrix push and pop.
        if (ARGB.alpha(color) == 0) return;
        float guiScale = Shapes.getGuiScale();
        int left = Math.round(x * guiScale);
        int top = Math.round(y * guiScale);
        // The size is clamped to at least 8 device pixels; for example, size 10 at GUI scale 2
        // gives 20.
        int pixels = Math.max(8, Math.round(size * guiScale));
        // Push and pop bracket the inverse scale so it does not affect later drawing.
        graphics.pose().pushMatrix();
        graphics.pose().scale(1f / guiScale, 1f / guiScale);
        switch (type) {
            case SPARK -> drawSpark(graphics, left, top, pixels, color);
            case GRID -> drawGrid(graphics, left, top, pixels, color);
            case CLOCK -> drawClock(graphics, left, top, pixels, color);
            case SLIDERS -> drawSliders(graphics, left, top, pixels, color);
            case ARROW_UP -> drawArrowUp(graphics, left, top, pixels, color);
            case CHEVRON -> drawChevron(graphics, left, top, pixels, color);
            case MIC -> drawMic(graphics, left, top, pixels, color);
        }
        graphics.pose().popMatrix();
    }

    private static void drawSpark(GuiGraphicsExtractor graphics, int left, int top, int pixels, int color) {
        float center = pixels / 2f;
        for (int py = 0; py < pixels; py++) {
            // Half-width per row: a thin tapering body plus a wider core near the middle.
            float dy = Math.abs(py + 0.5f - center) / center;
            // Worked values: at the middle row dy≈0, so the core term gives the full center; the
            // core term reaches zero beyond dy=1/3.6≈0.28, and at dy=0.3 only the body remains,
            // 0.24·0.7^2.4≈0.10 of center.
            float halfWidth = Math.max(center * 0.24f * (float) Math.pow(1f - dy, 2.4), center * (float) Math.pow(Math.max(0f, 1f - dy * 3.6f), 1.5f));
            if (halfWidth > 0.05f) Shapes.fillAntiAliasedSpan(graphics, left, top + py, center - halfWidth, center + halfWidth, color);
        }
    }

    private static void drawGrid(GuiGraphicsExtractor graphics, int left, int top, int pixels, int color) {
        // A 2×2 grid of rounded squares: two 40% cells plus a 12% gap fill 92%, leaving 4% of
        // margin on each side; for example, pixels 20 gives cell 8, gap 2.4, origin 0.8 and radius
        // 2.
        float cell = pixels * 0.40f;
        float gap = pixels * 0.12f;
        float origin = (pixels - cell * 2 - gap) / 2f;
        int tile = Math.round(cell);
        int radius = Math.round(cell * 0.28f);
        for (int row = 0; row < 2; row++) for (int col = 0; col < 2; col++) {
            float x = origin + col * (cell + gap);
            // y is rounded because rows are whole pixels, while x stays fractional so the span
            // edges can be anti-aliased.
            int y = Math.round(origin + row * (cell + gap));
            for (int py = 0; py < tile; py++) {
                float inset = Shapes.cornerInset(py, tile, radius);
                Shapes.fillAntiAliasedSpan(graphics, left, top + y + py, x + inset, x + cell - inset, color);
            }
        }
    }

    private static void drawClock(GuiGraphicsExtractor graphics, int left, int top, int pixels, int color) {
        float center = pixels / 2f;
        float outer = pixels * 0.46f;
        float stroke = Math.max(1.2f, pixels * 0.10f);
        // The ring has an outer radius of 0.46·pixels and a stroke of at least 1.2 pixels.
        float inner = outer - stroke;
        for (int py = 0; py < pixels; py++) {
            float dy = py + 0.5f - center;
            if (Math.abs(dy) > outer) continue;
            float outerX = (float) Math.sqrt(outer * outer - dy * dy);
            // Rows inside the inner radius draw two separate ring segments; rows in the stroke
            // band at the top and bottom draw one solid chord.
            if (Math.abs(dy) < inner) {
                float innerX = (float) Math.sqrt(inner * inner - dy * dy);
                Shapes.fillAntiAliasedSpan(graphics, left, top + py, center - outerX, center - innerX, color);
                Shapes.fillAntiAliasedSpan(graphics, left, top + py, center + innerX, center + outerX, color);
            } else Shapes.fillAntiAliasedSpan(graphics, left, top + py, center - outerX, center + outerX, color);
            // A vertical stroke runs upward from the center for up to 0.27·pixels, and the next
            // line adds a horizontal stroke of 0.20·pixels to the right of the center.
            if (dy < 0 && dy > -pixels * 0.27f) Shapes.fillAntiAliasedSpan(graphics, left, top + py, center - stroke / 2, center + stroke / 2, color);
            if (Math.abs(dy) < stroke / 2) Shapes.fillAntiAliasedSpan(graphics, left, top + py, center, center + pixels * 0.20f, color);
        }
    }

    private static void drawSliders(GuiGraphicsExtractor graphics, int left, int top, int pixels, int color) {
        // Three tracks sit at 24%, 50% and 76% of the height, drawn at 75% alpha beneath knobs at
        // varied x positions.
        float track = Math.max(1.2f, pixels * 0.09f);
        float[] rows = {0.24f, 0.50f, 0.76f};
        float[] knobs = {0.30f, 0.68f, 0.44f};
        float knobRadius = pixels * 0.13f;
        for (int i = 0; i < rows.length; i++) {
            float y = rows[i] * pixels;
            for (int py = 0; py < pixels; py++) {
                float dy = py + 0.5f - y;
                if (Math.abs(dy) <= track / 2f)
                    Shapes.fillAntiAliasedSpan(graphics, left, top + py, pixels * 0.06f, pixels * 0.94f, ARGB.multiplyAlpha(color, 0.75f));
                if (Math.abs(dy) <= knobRadius) {
                    // Half-width of the knob circle's chord at this row's distance from the track
                    // center.
                    float width = (float) Math.sqrt(knobRadius * knobRadius - dy * dy);
                    Shapes.fillAntiAliasedSpan(graphics, left, top + py, knobs[i] * pixels - width, knobs[i] * pixels + width, color);
                }
            }
        }
    }

    // Per-pixel arrow coverage, built lazily per icon size.
    private static final Map<Integer, float[][]> arrowCoverage = new HashMap<>();

    private static void drawArrowUp(GuiGraphicsExtractor graphics, int left, int top, int pixels, int color) {
        // Runs of fully covered pixels are drawn as one span; a partly covered pixel gets a span
        // as wide as its coverage.
        float[][] coverage = arrowCoverage.computeIfAbsent(pixels, LightCoverage::computeCoverage);
        for (int py = 0; py < pixels; py++) {
            float[] row = coverage[py];
            int px = 0;
            while (px < pixels) {
                // Pixels with coverage below 0.02 are treated as empty.
                if (row[px] < 0.02f) { px++; continue; }
                int start = px;
                while (px < pixels && row[px] >= 0.98f) px++;
                // A run of pixels at 0.98 or more is drawn as one span; otherwise px is one
                // partial pixel, drawn as a span as wide as its coverage (0.5 gives half a pixel),
                // and px moves on by one so the loop always advances.
                if (px > start) Shapes.fillAntiAliasedSpan(graphics, left, top + py, start, px, color);
                else { Shapes.fillAntiAliasedSpan(graphics, left, top + py, px, px + row[px], color); px++; }
            }
        }
    }

    private static void drawMic(GuiGraphicsExtractor graphics, int left, int top, int pixels, int color) {
        // Capsule microphone: rounded head, an open U-stand that cradles it from below, and a stem.
        float center = pixels / 2f;
        float stroke = Math.max(1.2f, pixels * 0.10f);
        float headRadius = pixels * 0.17f;
        float headTop = pixels * 0.04f;
        float headBottom = pixels * 0.58f;
        float standCenter = pixels * 0.42f;
        float standRadius = pixels * 0.34f;
        float standInner = standRadius - stroke;
        float stemTop = pixels * 0.88f;
        for (int py = 0; py < pixels; py++) {
            float y = py + 0.5f;
            // Head: vertically clipped circle (rounded top + bottom).
            if (y >= headTop && y <= headBottom) {
                // Above the top cap center, dy is negative and gives a circle chord; between the
                // two cap centers it becomes 0 and gives the full radius; below the bottom cap
                // center it is positive again. For pixels 20, rows between y=4.2 and y=8.2 get the
                // full half-width of 3.4.
                float dy = y - (headTop + headRadius);
                if (dy >= 0) {
                    dy = Math.max(y - (headBottom - headRadius), 0);
                }
                float half = (float) Math.sqrt(Math.max(0, headRadius * headRadius - dy * dy));
                Shapes.fillAntiAliasedSpan(graphics, left, top + py, center - half, center + half, color);
            }
            // U-stand: lower half-ring cradling the head.
            float dy = y - standCenter;
            // dy≥0 keeps only the lower half of a ring centered at 0.42·pixels, one stroke thick.
            if (dy >= 0 && dy <= standRadius) {
                float outer = (float) Math.sqrt(standRadius * standRadius - dy * dy);
                if (dy < standInner) {
                    float inner = (float) Math.sqrt(standInner * standInner - dy * dy);
                    Shapes.fillAntiAliasedSpan(graphics, left, top + py, center - outer, center - inner, color);
                    Shapes.fillAntiAliasedSpan(graphics, left, top + py, center + inner, center + outer, color);
                } else {
                    Shapes.fillAntiAliasedSpan(graphics, left, top + py, center - outer, center + outer, color);
                }
            }
            // Stem and base.
            if (y > standCenter + standRadius - 0.5f && y < stemTop) {
                Shapes.fillAntiAliasedSpan(graphics, left, top + py, center - stroke / 2, center + stroke / 2, color);
            }
            if (y >= stemTop && y < stemTop + stroke) {
                Shapes.fillAntiAliasedSpan(graphics, left, top + py, center - pixels * 0.20f, center + pixels * 0.20f, color);
            }
        }
    }

    private static void drawChevron(GuiGraphicsExtractor graphics, int left, int top, int pixels, int color) {
        // Rows within 0.30·pixels of the middle get a stroke-wide span that moves right as the row
        // nears the middle, so the shape points right; for example, pixels 10 gives x=6.2 at the
        // middle row and x=3.2 at the ends.
        float stroke = Math.max(1.3f, pixels * 0.14f);
        float span = pixels * 0.30f;
        for (int py = 0; py < pixels; py++) {
            float distance = Math.abs(py + 0.5f - pixels / 2f);
            if (distance <= span) {
                float x = pixels * 0.32f + (span - distance);
                Shapes.fillAntiAliasedSpan(graphics, left, top + py, x, x + stroke, color);
            }
        }
    }
}
