/*
 * Draws a centered, rounded status pill on the HUD that shows the assistant's update text whenever
 * the assistant screen is not open. Each frame, render calls drawPill, which reads the current
 * update text, eases a shared visibility value toward shown or hidden, and draws a glass panel
 * with the clipped label. The last text and the visibility persist between frames, so the pill
 * fades out still showing its last message. A runtime failure in any frame turns the pill off for
 * good.
 */
package com.sydetor.tools;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Util;

/** Floating pill showing the assistant's update text while its screen is closed. */
public final class StatusPill implements ClientEventHub.HudLayer {
    private static final float PILL_HEIGHT = 22;
    private static final float PILL_TOP = 80;
    private static final float PILL_PADDING = 12;

    private String text = "";
    private float visibility;
    private long lastFrameMillis;
    /** Set once a frame throws; the pill stops rendering instead of re-throwing every frame. */
    private boolean failed;

    @Override
    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (this.failed) {
            return;
        }
        try {
            drawPill(graphics);
        } catch (RuntimeException exception) {
            this.failed = true;
            SydeTorMod.LOGGER.error("Voxelwright AI update pill failed; disabling it", exception);
        }
    }

    private void drawPill(GuiGraphicsExtractor graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        long now = Util.getMillis();
        // The first frame gets a step of 0, and long stalls are capped at 0.25 s so the fade can't
        // jump.
        float delta = this.lastFrameMillis == 0 ? 0 : Math.min(0.25F, (now - this.lastFrameMillis) / 1000.0F);
        this.lastFrameMillis = now;
        // With the assistant screen open, status is null, so the pill fades out while this.text
        // keeps its last value.
        String status = minecraft.gui.screen() instanceof AssistantScreen ? null : Assistant.getUpdatePill();
        if (status != null) {
            this.text = status;
        }
        float target = status != null ? 1 : 0;
        // The pill moves toward the target by a fraction min(1, delta*9) of the gap. For example,
        // going from 0 toward 1 with delta 0.05 lands at 0.45. With reduced motion it snaps to the
        // target at once.
        this.visibility = Assistant.getSettingsStore().getSettings().reduceMotion()
                ? target
                : this.visibility + Math.max(-1, Math.min(1, target - this.visibility)) * Math.min(1, delta * 9);
        // Below 0.02 the pill counts as hidden, which skips drawing an almost invisible panel.
        if (this.visibility < 0.02F || this.text.isEmpty()) {
            return;
        }

        Font font = minecraft.font;
        MutableComponent label = UiTheme.uiText(this.text);
        // The width fits the label plus padding on both sides but never exceeds the GUI width
        // minus 24, so very long text is clipped rather than overflowing.
        float pillWidth = Math.min(graphics.guiWidth() - 24, PILL_PADDING * 2 + font.width(label) + 2);
        float pillLeft = graphics.guiWidth() / 2F - pillWidth / 2;
        // The pill slides down 8 px as it appears, from a top of 72 when hidden to 80 when fully
        // shown.
        float pillTop = PILL_TOP - (1 - this.visibility) * 8;
        Shapes.drawGlassPanel(graphics, pillLeft, pillTop, pillWidth, PILL_HEIGHT, PILL_HEIGHT / 2, this.visibility);
        // The clip is inset 4 px from each side so truncated text stops inside the rounded ends.
        graphics.enableScissor(Math.round(pillLeft + 4), Math.round(pillTop),
                Math.round(pillLeft + pillWidth - 4), Math.round(pillTop + PILL_HEIGHT));
        UiCanvas.drawComponent(graphics, font, label,
                pillLeft + PILL_PADDING, pillTop + 6.5F + 1,
                UiTheme.withAlpha(UiTheme.TEXT, this.visibility));
        graphics.disableScissor();
    }
}
