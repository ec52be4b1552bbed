/*
 * Draws the status pill at the top centre of the HUD on every frame. A `PillAnimator`, created on
 * the first drawn frame, turns the clock time, the session snapshot and whether the assistant
 * screen is open into a frame. `renderPill` then lays out a glass panel, a glowing icon, the
 * label, and an optional ring and sweep from that frame's values. A runtime exception while
 * drawing disables this instance for good.
 */
package com.sydetor.tools;

import java.util.function.LongSupplier;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Util;

/**
 * HUD layer that renders the status pill (see {@link PillAnimator} for the state machine).
 */
public final class RunStatusPill implements ClientEventHub.HudLayer {
    static final float PILL_HEIGHT = 22f;
    static final float SLOT_HEIGHT = PILL_HEIGHT + 2f;
    static final float PILL_GAP = 6f;
    private static final float PAD_X = 12f;
    private static final float ICON_GAP = 10f;
    private static final float TEXT_GAP = 7f;
    private static final float TRAIL_GAP = 13f;

    /**
     * Volatile, so a clock set from another thread is seen by the render thread; `setClock(null)`
     * restores `Util.getMillis`.
     */
    private static volatile LongSupplier clock = Util::getMillis;
    private PillAnimator status;
    private boolean disabled;

    public static void setClock(LongSupplier clock) {
        RunStatusPill.clock = clock == null ? Util::getMillis : clock;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        if (disabled) return;
        try {
            renderPill(graphics);
        } catch (RuntimeException exception) {
            // After the first failure every later frame returns at once, so the same error is
            // logged only once.
            disabled = true;
            SydeTorMod.LOGGER.error("Voxelwright AI status pill failed; disabling it", exception);
        }
    }

    private void renderPill(GuiGraphicsExtractor graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        ChatSession session = Assistant.getChatSink();
        // Seeded with the session's result sequence as it stands on the first drawn frame.
        if (status == null) status = new PillAnimator(session.getResultSeq());
        status.setReducedMotion(Assistant.getSettingsStore().getSettings().reduceMotion());
        boolean onChatScreen = minecraft.gui.screen() instanceof AssistantScreen;
        PillAnimator.PillFrame frame = status.update(clock.getAsLong(), session.snapshot(), onChatScreen);
        if (!frame.isVisible()) return;

        Font font = minecraft.font;
        String text = frame.label();
        ChatSession.ElapsedStamp stamp = session.getStatus();
        // Elapsed time is appended only in the `WORKING` phase, and only when the session has a
        // stamp.
        if (text != null && frame.phase() == PillAnimator.Phase.WORKING && stamp != null)
            text = text + "  \u00b7  " + stamp.format(System.currentTimeMillis());
        MutableComponent label = text == null ? null : UiTheme.uiText(text);
        float iconSize = GlowRenderer.snapToPixel(12f);
        float textWidth = label == null ? 0 : font.width(label);
        // The width is capped at the GUI width minus 24, which leaves 12 on each side once
        // centred.
        float fullWidth = Math.min(graphics.guiWidth() - 24f, ICON_GAP + iconSize + TEXT_GAP + textWidth + TRAIL_GAP);
        float fullHeight = PILL_HEIGHT;
        float width = Easing.lerp(Math.max(fullWidth, fullHeight), fullHeight, frame.fill());
        float centerX = graphics.guiWidth() / 2f;
        float left = centerX - width / 2f;
        // Worked example: at level 1 the top sits at `SLOT_HEIGHT` (24); at level 0 it sits at 14,
        // so the pill slides down 10 as it appears.
        float top = SLOT_HEIGHT - (1f - frame.level()) * 10f;
        float radius = fullHeight / 2f;

        // A negative `sweepEnd` means no ring. Otherwise the ring radius is 12.5 plus 12 times the
        // spread. Its alpha, 0.7 times (1 - s)^1.5, reaches 0 at s = 1, and the smoothstep of
        // s/0.1 fades it in over the first tenth.
        if (frame.sweepEnd() >= 0) {
            float spread = Easing.easeOutCubic(frame.sweepEnd());
            float ringRadius = radius + 1.5f + spread * 12f;
            float alpha = 0.7f * (float) Math.pow(1f - frame.sweepEnd(), 1.5)
                    * Easing.smoothstep(frame.sweepEnd() / 0.1f) * frame.level();
            Shapes.outlineRoundedRect(graphics, centerX - ringRadius, top + radius - ringRadius,
                    ringRadius * 2, ringRadius * 2, ringRadius,
                    UiTheme.withAlpha(0xFF49C5A4, alpha), 2);
        }

        Shapes.drawGlassPanel(graphics, left, top, width, PILL_HEIGHT, radius, frame.level());

        // During a start sweep the icon grows by up to 10 percent following the sine bump;
        // otherwise its scale is 1.
        float popScale = frame.sweepStart() >= 0 ? 1f + 0.10f * Easing.sineBump(frame.sweepStart()) : 1f;
        float popSize = 12f * popScale;
        float snappedPop = GlowRenderer.snapToPixel(popSize);
        float readyX = left + ICON_GAP, chargeX = centerX - snappedPop / 2f;
        float iconX = Easing.lerp(readyX, chargeX, frame.fill());
        // While working, the glow's strength is 0.72 plus 0.28 times the pulse; in every other
        // phase it is full.
        float pulse = frame.phase() == PillAnimator.Phase.WORKING ? 0.72f + 0.28f * frame.pulse() : 1f;
        float growRight = snappedPop - iconSize;
        GlowRenderer.drawGlow(graphics, iconX - growRight * Easing.lerp(0f, 0.5f, frame.fill()),
                top + (PILL_HEIGHT - popSize) / 2f, popSize, frame.level() * pulse);

        if (label != null && frame.fade() > 0.02f) {
            int labelColor = frame.phase() == PillAnimator.Phase.FAILURE ? 0xFFF64D56 : 0xF2FFFFFF;
            // The scissor clips the label to the pill, inset 4 on each side, so text does not
            // spill out while the width animates.
            graphics.enableScissor(Math.round(left + 4), Math.round(top), Math.round(left + width - 4), Math.round(top + PILL_HEIGHT));
            UiCanvas.drawComponent(graphics, font, label, left + ICON_GAP + iconSize + TEXT_GAP, top + (PILL_HEIGHT - 9f) / 2 + 1, UiTheme.withAlpha(labelColor, frame.level() * frame.fade()));
            graphics.disableScissor();
        }

        // The sweep is drawn last so its shine lies over the panel, icon and label.
        if (frame.sweepStart() >= 0)
            Shapes.drawGlassSweep(graphics, left, top, width, PILL_HEIGHT, radius,
                    frame.sweepStart(), frame.level() * Easing.sineBump(frame.sweepStart()) * 1.6f);
    }
}
