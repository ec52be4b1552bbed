package com.sydetor.tools;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Audio meter of five bars whose heights follow a {@link WaveAnimator}. */
final class AudioBars {
    // Bar dimensions; BARS_SPAN is the width of all five bars.
    static final float BAR_WIDTH = 3;
    static final float BAR_SPACING = 2;
    /**
     * Five bars with four gaps: 5*5-2 = 23.
     */
    static final float BARS_SPAN = (BAR_WIDTH + BAR_SPACING) * WaveAnimator.BAR_COUNT - BAR_SPACING;
    static final float MAX_BAR_HEIGHT = 14;

    private AudioBars() {
    }

    /** Five bars centered on {@code centerY}; heights and opacity track {@code indicator}. */
    static void drawBars(
            GuiGraphicsExtractor graphics,
            float left,
            float centerY,
            int color,
            float alpha,
            WaveAnimator indicator
    ) {
        for (int index = 0; index < WaveAnimator.BAR_COUNT; index++) {
            // A height of at least 3 keeps silent bars visible, and louder bars are drawn more
            // opaque (from 55% to 100%).
            float barHeight = Math.max(3, indicator.barHeight(index) * MAX_BAR_HEIGHT);
            Shapes.fillRoundedRect(
                    graphics, left + index * 5, centerY - barHeight / 2, BAR_WIDTH, barHeight, BAR_WIDTH / 2,
                    UiTheme.withAlpha(color, alpha * (0.55F + 0.45F * indicator.barHeight(index))));
        }
    }
}
