/*
 * Draws a HUD pill that mirrors the voice input status while the assistant screen is closed: a mic
 * icon, a one-sentence message and, while listening or transcribing, an audio bar meter. Each
 * frame, render calls drawPill, which reads the voice status, keeps the last status that isn't
 * NONE, and eases the visibility just as the update pill does. It then lays out the icon, the
 * clipped label and the right-aligned bars. The pill sits at a top of 52, above the update pill,
 * and a runtime failure disables it for good.
 */
package com.sydetor.tools;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Util;

/** Small floating pill that mirrors voice input/transcription status while the assistant screen is closed. */
public final class VoicePill implements ClientEventHub.HudLayer {
    private static final float PILL_HEIGHT = 22;
    static final float PILL_TOP = 52;
    private static final float ICON_GAP = 9;
    private static final float ICON_SIZE = 11;
    private static final float ICON_TEXT_GAP = 6;
    /**
     * The space reserved for the meter equals the full width of the bars that AudioBars draws, so
     * the bars fit exactly at the right end.
     */
    private static final float WAVE_WIDTH = AudioBars.BARS_SPAN;

    /**
     * The status starts as NONE, so nothing is drawn until a real status arrives.
     */
    private StatusPresenter.Status voiceState = new StatusPresenter.Status(StatusPresenter.Kind.NONE, null, null, 0, 0);
    private float visibility;
    private long lastFrameMillis;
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
            SydeTorMod.LOGGER.error("Voxelwright AI voice pill failed; disabling it", exception);
        }
    }

    private void drawPill(GuiGraphicsExtractor graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        long now = Util.getMillis();
        // The first frame steps by 0, and gaps longer than 0.25 s are capped so the fade stays
        // smooth after a stall.
        float delta = this.lastFrameMillis == 0 ? 0 : Math.min(0.25F, (now - this.lastFrameMillis) / 1000.0F);
        this.lastFrameMillis = now;
        StatusPresenter.Status status = Assistant.getVoiceStatus();
        boolean showing = status.kind() != StatusPresenter.Kind.NONE
                && !(minecraft.gui.screen() instanceof AssistantScreen);
        // Only a visible status is latched, so during a fade-out the pill keeps drawing the status
        // it was showing.
        if (showing) {
            this.voiceState = status;
        }
        float target = showing ? 1 : 0;
        this.visibility = Assistant.getSettingsStore().getSettings().reduceMotion()
                ? target
                : this.visibility + Math.max(-1, Math.min(1, target - this.visibility)) * Math.min(1, delta * 9);
        // This skips drawing when the pill is almost invisible or when no status has ever been
        // shown.
        if (this.visibility < 0.02F || this.voiceState.kind() == StatusPresenter.Kind.NONE) {
            return;
        }

        Font font = minecraft.font;
        boolean listening = this.voiceState.kind() == StatusPresenter.Kind.LISTENING;
        boolean waveform = listening || this.voiceState.kind() == StatusPresenter.Kind.TRANSCRIBING;
        // Only the first sentence of the message is shown, which keeps the pill to one short line.
        MutableComponent label = UiTheme.uiText(StatusPresenter.firstSentence(Assistant.getVoiceMessage(
                this.voiceState.messageKey(), this.voiceState.percent(), this.voiceState.detail())));
        float labelWidth = font.width(label);
        // The width adds the gaps, the icon, the label, the optional meter and 2 px of slack. With
        // a 100 px label and no meter that is 9+11+6+100+9+2 = 137, capped at the GUI width minus
        // 24.
        float pillWidth = Math.min(
                graphics.guiWidth() - 24,
                ICON_GAP + ICON_SIZE + ICON_TEXT_GAP + labelWidth
                        + (waveform ? WAVE_WIDTH + ICON_TEXT_GAP : 0) + ICON_GAP + 2);
        float pillLeft = graphics.guiWidth() / 2F - pillWidth / 2;
        float pillTop = PILL_TOP - (1 - this.visibility) * 8;
        Shapes.drawGlassPanel(graphics, pillLeft, pillTop, pillWidth, PILL_HEIGHT, PILL_HEIGHT / 2, this.visibility);

        boolean errored = this.voiceState.kind() == StatusPresenter.Kind.ERROR;
        boolean transcribing = this.voiceState.kind() == StatusPresenter.Kind.TRANSCRIBING
                || this.voiceState.kind() == StatusPresenter.Kind.DOWNLOADING;
        // The mic is red on an error, amber while transcribing or downloading, red while listening
        // and teal-green when idle.
        int micColor = errored ? UiTheme.ALERT_RED : transcribing
                ? UiTheme.ACCENT_AMBER
                : (listening ? UiTheme.ALERT_RED : UiTheme.ICON_IDLE);
        // The pulse takes the positive half of a sine only, so the alpha multiplier stays at 0.65
        // for half of each cycle and rises to 1 in the other half.
        float pulse = listening ? 0.65F + 0.35F * (float) Math.max(0, Math.sin(now / 260.0)) : 1;
        IconRenderer.draw(
                graphics, IconRenderer.IconType.MIC, pillLeft + ICON_GAP, pillTop + (PILL_HEIGHT / 2 - ICON_SIZE / 2),
                ICON_SIZE, UiTheme.withAlpha(micColor, this.visibility * pulse));

        float textLeft = pillLeft + ICON_GAP + ICON_SIZE + ICON_TEXT_GAP;
        float reserved = waveform ? WAVE_WIDTH + ICON_TEXT_GAP : 0;
        // This is the room left for text after the icon, the right gap and the meter, never less
        // than 4 px.
        float maxText = Math.max(4, pillLeft + pillWidth - ICON_GAP - textLeft - reserved);
        graphics.enableScissor(Math.round(textLeft), Math.round(pillTop),
                Math.round(textLeft + maxText), Math.round(pillTop + PILL_HEIGHT));
        UiCanvas.drawComponent(graphics, font, label, textLeft, pillTop + 6.5F + 1,
                UiTheme.withAlpha(errored ? UiTheme.ALERT_RED : UiTheme.TEXT, this.visibility));
        graphics.disableScissor();
        // Downloading tints the mic amber but shows no meter, because the waveform is drawn only
        // while listening or transcribing.
        if (waveform) {
            AudioBars.drawBars(graphics, pillLeft + pillWidth - ICON_GAP - WAVE_WIDTH, pillTop + PILL_HEIGHT / 2,
                    transcribing ? UiTheme.ACCENT_AMBER : UiTheme.ALERT_RED,
                    this.visibility, Assistant.getVoiceIndicator());
        }
    }
}
