/*
 * Draws and drives a floating assistant panel: a text prompt row, a four-tab bar, and a body that
 * shows either slash-command suggestions or the active tab's panel. Each frame, renderPanel steps
 * the springs, lays out the rows top to bottom and records click and scroll regions, which the
 * mouse handlers then hit-test until the next frame replaces them. Keys and typed characters edit
 * the prompt that belongs to the active tab. Submitting passes text to the shared agent session
 * and prompt history. Closing is deferred: onClose only starts a fade-out, and the render loop
 * closes the screen once the fade ends.
 */
package com.sydetor.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.LongSupplier;

import com.sydetor.tools.CommandRegistry.CommandSpec;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

public final class AssistantScreen extends Screen implements PanelHost {
    private static final int SUGGESTION_ROW_HEIGHT = 88;
    private static final float INSET = 12.0f;
    private static final float ROW_STEP = 12.0f;
    private static final float HEADER_HEIGHT = 30.0f;

    /**
     * One editor per tab group, chosen by currentPrompt: index 0 serves Create and Settings, 1
     * serves Templates and 2 serves History, so each tab's filter or draft survives tab switches.
     */
    private final TextEditor[] prompts = new TextEditor[]{new TextEditor(), new TextEditor(), new TextEditor()};
    private final ChatSession session = Assistant.getChatSink();
    private final AgentSession agentSession = Assistant.getSession();
    private final CommandRegistry commands = Assistant.getCommands();
    /**
     * Shared by every widget drawn in a frame; setFrameStep is called before any widget animates
     * so they all advance by the same dt.
     */
    private final UiCanvas.Animator animator = new UiCanvas.Animator();
    /**
     * Both region lists are cleared at the start of each frame and refilled while drawing, so
     * mouse handlers always test the regions drawn in the last completed frame.
     */
    private final List<UiCanvas.ClickRegion> clickRegions = new ArrayList<>();
    private final List<UiCanvas.ScrollRegion> scrollRegions = new ArrayList<>();
    /**
     * Scroll region captured by the last mouse press, fed pointer x while dragging and cleared on
     * release.
     */
    private UiCanvas.ScrollRegion dragRegion;
    /**
     * Indexed by Tab ordinal and filled for every tab in the constructor, so lookups by the
     * current tab never return null.
     */
    private final Panel[] tabViews = new Panel[Tab.values().length];
    private Tab tab = Assistant.getLastTab();
    /**
     * Null until the first tab change; renderTabContent cross-fades only while this is set.
     */
    private Tab previousTab;
    /**
     * +1 when moving to a tab of equal or higher ordinal and -1 otherwise; it picks which way the
     * outgoing and incoming panels slide.
     */
    private int direction = 1;
    /**
     * Runs from 0 to 1 after each tab change and drives the cross-fade; it starts at 1 so the
     * first frame shows the panel without a transition.
     */
    private final DampedSpring transition = DampedSpring.criticallyDamped(1.0f);
    private final DampedSpring tabIndicator = DampedSpring.gentle((float)this.tab.ordinal());
    /**
     * Opacity of the whole panel: eased toward 1 while open and toward 0 once closing is set.
     */
    private final DampedSpring fade = DampedSpring.gentle(0.0f);
    /**
     * Animated height of the body area below the tab bar; reset to the first measurement so the
     * panel does not grow from zero on opening.
     */
    private final DampedSpring bodyHeight = DampedSpring.criticallyDamped(0.0f);
    /**
     * Set by onClose; while true, input is swallowed and the fade runs down until renderPanel
     * performs the real close.
     */
    private boolean closing;
    /**
     * False until the first frame has measured the body, which lets renderPanel snap bodyHeight
     * instead of animating it.
     */
    private boolean tabMeasured;
    private final long openedAt = Util.getMillis();
    /**
     * Time of the last user edit or action; caret blinking is measured from it, so the caret stays
     * visible right after typing.
     */
    private long lastActivity = this.openedAt;
    private final FrameTimer animClock = new FrameTimer();
    /**
     * Static and volatile so one replacement through setClock reaches every instance and the
     * render thread sees it.
     */
    private static volatile LongSupplier clock = Util::getNanos;
    private long lastSessionStamp = this.session.getResultSeq();
    /**
     * Long.MIN_VALUE means no success pulse has started; renderInputRow then draws the logo glow
     * at rest.
     */
    private long successPulseStart = Long.MIN_VALUE;
    /**
     * Position of the highlighted command suggestion; reset to 0 on typing and tab changes, and
     * whenever it falls outside the current list.
     */
    private int suggestionIndex;
    private final float[] tabCentersX = new float[Tab.values().length];
    private float tabCenterY;
    /**
     * NaN marks that no zone chip was drawn in the last frame; see getZoneCloseBounds.
     */
    private float zoneCloseX = Float.NaN;
    private float zoneCloseY = Float.NaN;
    /**
     * Panel rectangle from the last frame in GUI coordinates, before the open/close scale is
     * applied; mouseClicked uses it to tell outside clicks apart.
     */
    private float panelX;
    private float panelY;
    private float panelWidth;
    private float panelHeight;

    public AssistantScreen() {
        super(Component.literal(Messages.translate("app.name")));
        // The Create prompt starts with the saved unsent text and with the submitted-prompt
        // history for up/down recall.
        this.prompts[0].insertText(Assistant.getPromptHistory().pendingText());
        this.prompts[0].loadHistory(Assistant.getPromptHistory().getEntries());
        this.tabViews[Tab.CREATE.ordinal()] = new ChatPanel(this);
        this.tabViews[Tab.TEMPLATES.ordinal()] = new TemplateMenu(this);
        this.tabViews[Tab.HISTORY.ordinal()] = new HistoryPanel(this);
        this.tabViews[Tab.SETTINGS.ordinal()] = new SettingsTab();
        // Snaps the tab indicator onto the restored tab so it does not slide in on opening.
        this.tabIndicator.reset((float)this.tab.ordinal());
    }

    /**
     * Returning false keeps the game running while the panel is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Replaces the nanosecond source used for animation frame deltas; passing null restores
     * Util.getNanos.
     */
    public static void setClock(LongSupplier nanoClock) {
        clock = nanoClock == null ? Util::getNanos : nanoClock;
    }

    public Tab getTab() {
        return this.tab;
    }

    /**
     * True only while the Settings tab is active and its panel is capturing keys.
     */
    public boolean isCapturingKey() {
        return this.settingsCapturesKeys();
    }

    public String getPromptText() {
        return this.currentPrompt().getText();
    }

    /**
     * A new array on each call: x, y, width and height of the panel as last drawn.
     */
    public float[] getPanelBounds() {
        return new float[]{this.panelX, this.panelY, this.panelWidth, this.panelHeight};
    }

    /**
     * Returns the close button's position multiplied by the GUI scale, for example (100, 40) at
     * scale 2 gives (200, 80), or null when no zone chip was shown in the last frame.
     */
    public double[] getZoneCloseBounds() {
        if (Float.isNaN(this.zoneCloseX)) {
            return null;
        }
        float renderScale = Shapes.getGuiScale();
        return new double[]{this.zoneCloseX * renderScale, this.zoneCloseY * renderScale};
    }

    /**
     * Looks up bounds recorded under the tag during the last frame and returns their centre times
     * the GUI scale; bounds [10, 20, 40, 10] at scale 2 give (60, 50). Returns null when no such
     * tag was drawn.
     */
    public double[] getInputBounds(String tag) {
        float[] bounds = UiCanvas.boundsOf(tag);
        if (bounds == null) {
            return null;
        }
        float renderScale = Shapes.getGuiScale();
        return new double[]{(bounds[0] + bounds[2] / 2.0f) * renderScale, (bounds[1] + bounds[3] / 2.0f) * renderScale};
    }

    /**
     * Tab centres come from the last renderTabBar pass and stay zero until the first frame is
     * drawn.
     */
    public double[] getTabBounds(Tab tab) {
        float scale = Shapes.getGuiScale();
        return new double[]{this.tabCentersX[tab.ordinal()] * scale, this.tabCenterY * scale};
    }

    /**
     * Text input is started here and stopped in removed, so the pair brackets the time the screen
     * is shown.
     */
    @Override
    protected void init() {
        this.minecraft.textInputManager().startTextInput(this);
        Assistant.lookForClaude(false);
        // Only the restored tab gets onShow here; later tabs receive it through showTab.
        this.tabViews[this.tab.ordinal()].onShow();
        UiSounds.playClickPitched(1.0f);
    }

    @Override
    public void removed() {
        this.minecraft.textInputManager().stopTextInput(this);
        // The unsent Create prompt is kept for the next opening.
        Assistant.getPromptHistory().setPendingText(this.prompts[0].getText());
        // Remembers the active tab so the next screen opens on it.
        Assistant.setLastTab(this.tab);
    }

    /**
     * Does not close at once: it only starts the fade-out, and renderPanel calls super.onClose
     * when the fade is nearly done. The guard makes repeated calls harmless.
     */
    @Override
    public void onClose() {
        if (!this.closing) {
            this.closing = true;
            Assistant.setLastTab(this.tab);
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        float alpha = Math.max(0.0f, Math.min(1.0f, this.fade.getPosition()));
        // Darkens the whole screen with black whose alpha byte follows the fade, from 0 up to 16;
        // at fade 0.5 the fill is 8 << 24.
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), (int)(16.0f * alpha) << 24);
    }

    /**
     * Settings shares the Create editor through the default branch, which is why command input
     * works on both tabs.
     */
    private TextEditor currentPrompt() {
        return switch (this.tab) {
            case TEMPLATES -> this.prompts[1];
            case HISTORY -> this.prompts[2];
            default -> this.prompts[0];
        };
    }

    /**
     * Replaces the Create draft with the given text and brings Create forward without sending
     * anything.
     */
    @Override
    public void fillPrompt(String value) {
        this.prompts[0].clear();
        this.prompts[0].insertText(value);
        this.showTab(Tab.CREATE);
        this.markActivity();
    }

    /**
     * Records the text in history, sends it to the agent session, then moves to Create with the
     * history's pending text inserted into the Create editor.
     */
    @Override
    public void submit(String value) {
        UiSounds.playClick();
        Assistant.getPromptHistory().add(value);
        this.agentSession.submit(value);
        this.prompts[0].insertText(Assistant.getPromptHistory().pendingText());
        this.showTab(Tab.CREATE);
    }

    @Override
    public void showTab(Tab tab) {
        // Choosing the active tab does nothing: no sound, no transition restart and no onShow.
        if (tab == this.tab) {
            return;
        }
        // Settings is notified of every tab change, including changes between two other tabs.
        if (this.tabViews[Tab.SETTINGS.ordinal()] instanceof SettingsTab settingsTab) {
            settingsTab.onTabChange();
        }
        this.previousTab = this.tab;
        this.direction = tab.ordinal() >= this.tab.ordinal() ? 1 : -1;
        this.tab = tab;
        // Restarting from 0 makes renderTabContent cross-fade from previousTab to the new tab.
        this.transition.reset(0.0f);
        this.transition.setTarget(1.0f);
        this.suggestionIndex = 0;
        Assistant.setLastTab(tab);
        this.tabViews[tab.ordinal()].onShow();
        // Pitch rises with the tab's ordinal, for example 1.45 for ordinal 2.
        UiSounds.playClickPitched(1.25f + 0.1f * (float)tab.ordinal());
        this.markActivity();
    }

    @Override
    public String getFilter() {
        // Only Templates and History use their prompt as a filter; every other tab reports an
        // empty filter.
        return this.tab != Tab.TEMPLATES && this.tab != Tab.HISTORY ? "" : this.currentPrompt().getText().strip();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Clears the tagged bounds from the last frame so getInputBounds only finds widgets drawn
        // in this one.
        UiCanvas.clearBounds();
        try {
            this.renderPanel(graphics, mouseX, mouseY);
        }
        catch (RuntimeException e) {
            SydeTorMod.LOGGER.error("Voxelwright AI panel failed to render; closing it", e);
            this.closing = false;
            super.onClose();
        }
    }

    /**
     * Builds one frame: it steps the springs, closes the screen once a fade-out has finished, lays
     * out the input row, tab bar and body, and draws the footer outside the scaled area.
     */
    private void renderPanel(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        this.clickRegions.clear();
        this.scrollRegions.clear();
        Font font = Minecraft.getInstance().font;
        long now = Util.getMillis();
        // Seconds since the previous frame, measured with the swappable nanosecond clock.
        float dt = this.animClock.deltaSeconds(clock.getAsLong());
        // With reduce motion on, springs and animations jump to their targets instead of easing.
        boolean instant = Assistant.getSettingsStore().getSettings().reduceMotion();
        this.animator.setFrameStep(dt, instant);
        UiCanvas ui = new UiCanvas(graphics, font, mouseX, mouseY, dt, now, this.animator, this.clickRegions, this.scrollRegions);
        this.fade.setTarget(this.closing ? 0.0f : 1.0f);
        this.fade.step(dt, instant);
        this.transition.step(dt, instant);
        this.tabIndicator.setTarget((float)this.tab.ordinal());
        this.tabIndicator.step(dt, instant);
        float alpha = Math.max(0.0f, Math.min(1.0f, this.fade.getPosition()));
        // Closing finishes when the fade falls under 0.02, or at once with reduce motion, and the
        // rest of the frame is skipped.
        if (this.closing && (alpha < 0.02f || instant)) {
            super.onClose();
            return;
        }
        this.updateSessionStamp(now);
        int screenWidth = graphics.guiWidth();
        int screenHeight = graphics.guiHeight();
        // Width is 74% of the screen, kept between 340 and 500, but never wider than the screen
        // minus 16. At 400 px, 296 rises to 340; at 800 px, 592 is capped at 500; at 300 px the
        // result is 284.
        float panelW = Math.min((float)screenWidth - 16.0f, Math.max(340.0f, Math.min(500.0f, (float)screenWidth * 0.74f)));
        float panelX = (screenWidth - panelW) / 2.0f;
        float panelY = Math.max(16.0f, (float)screenHeight * 0.07f);
        TextEditor prompt = this.currentPrompt();
        // Command suggestions replace the tab body only on Create and Settings, and only when the
        // editor reports command input.
        boolean hasCommandInput = (this.tab == Tab.CREATE || this.tab == Tab.SETTINGS) && prompt.isCommandInput();
        List<CommandSpec> matches = hasCommandInput ? this.commands.suggest(prompt.getText()) : List.of();
        // Brings a stale index back to the first match when the list has shrunk since the last
        // frame.
        if (this.suggestionIndex >= matches.size()) {
            this.suggestionIndex = 0;
        }
        // The input row grows by 12 px per extra line, up to four lines: 30 px for one line and 66
        // px for four or more.
        float inputHeight = 30.0f + (float)(Math.min(4, prompt.lineCount()) - 1) * 12.0f;
        // Room left for the body after the input row, the 30 px tab bar and a 32 px margin, but
        // never less than 60.
        float maxInnerHeight = Math.max(60.0f, (float)screenHeight - panelY - inputHeight - 30.0f - 32.0f);
        // Rows are 22 px after 10 px of padding, so 120 px of room fits 5 rows; the count is
        // clamped to the number of matches and to at least 1.
        int visibleRows = Math.max(1, Math.min(matches.size(), (int)((maxInnerHeight - 10.0f) / 22.0f)));
        float tabHeight = !matches.isEmpty() ? (float)visibleRows * 22.0f + 10.0f : this.tabViews[this.tab.ordinal()].measure(ui, panelW, maxInnerHeight);
        if (!this.tabMeasured) {
            this.bodyHeight.reset(tabHeight);
            this.tabMeasured = true;
        }
        this.bodyHeight.setTarget(tabHeight);
        this.bodyHeight.step(dt, instant);
        float listHeight = Math.max(0.0f, this.bodyHeight.getPosition());
        // Input row, 1 px divider, 30 px tab bar, 1 px divider, then the animated body.
        float totalHeight = inputHeight + 1.0f + 30.0f + 1.0f + listHeight;
        // At zero fade the panel sits 9 px higher and slides down into place as it fades in.
        float slide = (1.0f - alpha) * 9.0f;
        float drawY = panelY - slide;
        this.panelX = panelX;
        this.panelY = drawY;
        this.panelWidth = panelW;
        this.panelHeight = totalHeight;
        // Scales from 96.5% to full size around the panel's top centre as the fade rises; reduce
        // motion keeps full size.
        float scale = instant ? 1.0f : 0.965f + 0.035f * this.fade.getPosition();
        graphics.pose().pushMatrix();
        graphics.pose().translate((float)screenWidth / 2.0f, drawY);
        graphics.pose().scale(scale, scale);
        graphics.pose().translate(-((float)screenWidth) / 2.0f, -drawY);
        Shapes.drawGlassPanel(graphics, panelX, drawY, panelW, totalHeight, Math.min(16.0f, totalHeight / 2.0f), alpha);
        this.renderInputRow(ui, font, panelX, drawY, panelW, inputHeight, alpha, now, prompt);
        float tabDividerY = drawY + inputHeight;
        Shapes.fillRoundedRect(graphics, panelX + 12.0f, tabDividerY, panelW - 24.0f, 0.5f, 0.0f, UiTheme.withAlpha(0x1FFFFFFF, alpha));
        this.renderTabBar(ui, panelX, tabDividerY + 1.0f, panelW, alpha);
        float listDividerY = tabDividerY + 1.0f + 30.0f;
        Shapes.fillRoundedRect(graphics, panelX + 12.0f, listDividerY, panelW - 24.0f, 0.5f, 0.0f, UiTheme.withAlpha(0x1FFFFFFF, alpha));
        float listY = listDividerY + 1.0f;
        // Clips body content to the panel, 2 px above its bottom edge, so panels taller than the
        // animated height do not spill out.
        graphics.enableScissor(Math.round(panelX), Math.round(listY), Math.round(panelX + panelW), Math.round(drawY + totalHeight - 2.0f));
        if (!matches.isEmpty()) {
            this.drawSuggestions(ui, panelX, listY, panelW, matches, visibleRows, alpha);
        } else {
            this.renderTabContent(ui, panelX, listY, panelW, listHeight, alpha);
        }
        graphics.disableScissor();
        if (this.session.isStreaming()) {
            this.drawScanline(graphics, panelX, drawY + totalHeight, panelW, alpha, now);
        }
        graphics.pose().popMatrix();
        // The footer sits 9 px under the panel and is left out when less than 56 px of screen
        // would remain below it.
        float footerY = drawY + totalHeight + 9.0f;
        if (footerY < (float)screenHeight - 56.0f) {
            // A non-null list tells drawFooter to show the suggestion hint instead of tab text.
            List<CommandSpec> footerMatches = matches.isEmpty() ? null : matches;
            this.drawFooter(ui, screenWidth, footerY, footerMatches, alpha);
        }
    }

    /**
     * The success pulse restarts only when the session's result counter changes and the new result
     * succeeded, so one result starts the effect once.
     */
    private void updateSessionStamp(long now) {
        long seq = this.session.getResultSeq();
        if (seq != this.lastSessionStamp) {
            this.lastSessionStamp = seq;
            ChatSession.ToolOutcome finished = this.session.getResult();
            if (finished != null && finished.isDone()) {
                this.successPulseStart = now;
            }
        }
    }

    /**
     * During a tab change, the outgoing panel fades out quickly while the incoming one fades in
     * after a delay, and each slides a few pixels in the direction of travel.
     */
    private void renderTabContent(UiCanvas ui, float panelX, float top, float panelW, float height, float alpha) {
        Panel current = this.tabViews[this.tab.ordinal()];
        float progress = Math.max(0.0f, Math.min(1.0f, this.transition.getPosition()));
        // Once progress reaches 0.995, or when no tab change has happened, only the current panel
        // is drawn.
        if (this.previousTab == null || progress >= 0.995f) {
            current.render(ui, panelX, top, panelW, height, alpha);
            return;
        }
        Panel outgoing = this.tabViews[this.previousTab.ordinal()];
        // The outgoing panel fades 2.2 times faster: at progress 0.3 its alpha is 0.34, and it is
        // no longer drawn past about 0.45.
        float outgoingAlpha = Math.max(0.0f, 1.0f - progress * 2.2f);
        if (outgoingAlpha > 0.01f) {
            // The outgoing panel's click and scroll regions are dropped by restoring these
            // snapshots, so only the incoming panel reacts to the mouse.
            ArrayList<UiCanvas.ClickRegion> kept = new ArrayList<>(this.clickRegions);
            ArrayList<UiCanvas.ScrollRegion> keptScroll = new ArrayList<>(this.scrollRegions);
            outgoing.render(ui, panelX, top - (float)this.direction * 8.0f * progress, panelW, height, alpha * outgoingAlpha);
            this.clickRegions.clear();
            this.clickRegions.addAll(kept);
            this.scrollRegions.clear();
            this.scrollRegions.addAll(keptScroll);
        }
        // The incoming panel stays hidden until progress 0.25 and reaches full opacity at 1; at
        // 0.625 it is half visible.
        float incomingAlpha = Math.max(0.0f, (progress - 0.25f) / 0.75f);
        current.render(ui, panelX, top + (float)this.direction * 10.0f * (1.0f - progress), panelW, height, alpha * incomingAlpha);
    }

    /**
     * Draws the logo glow, the optional zone chip, the hint or voice status, the visible prompt
     * lines with a caret, and then the mic and send controls. trailingX is the right edge of the
     * text area and moves left for each control placed.
     */
    private void renderInputRow(UiCanvas ui, Font font, float panelX, float y, float panelW, float inputHeight, float alpha, long now, TextEditor prompt) {
        GuiGraphicsExtractor graphics = ui.graphics;
        float logoX = panelX + 12.0f;
        float logoY = y + 6.0f;
        // The pulse runs over 900 ms from successPulseStart; -1 means no pulse, either because
        // none has started or because reduce motion is on.
        float phase = this.successPulseStart == Long.MIN_VALUE || Assistant.getSettingsStore().getSettings().reduceMotion() ? -1.0f : (float)(now - this.successPulseStart) / 900.0f;
        float bump;
        if (phase >= 0.0f && phase <= 1.0f) {
            bump = 1.0f + 0.12f * Easing.sineBump(phase);
            // The glow is shifted up and left as it grows, so it expands around its resting spot
            // instead of only toward the bottom right.
            GlowRenderer.drawGlow(graphics, logoX + 1.0f - (bump - 1.0f) * 7.0f, logoY + 1.0f - (bump - 1.0f) * 8.0f, 16.0f * bump, alpha);
            float ring = Easing.easeInOutCubic(phase);
            Shapes.drawGlassSweep(graphics, logoX - 2.0f, logoY - 1.0f, 22.0f, 20.0f, 10.0f, ring, alpha * Easing.sineBump(phase) * 1.3f);
        } else {
            GlowRenderer.drawGlow(graphics, logoX + 1.0f, logoY + 1.0f, 16.0f, alpha);
        }
        float textX = panelX + 38.0f;
        // 46 px are kept for the send control, plus 28 px for the mic on the tabs that have one.
        float trailingX = panelX + panelW - 46.0f;
        boolean hasSendButton = this.tab == Tab.CREATE || this.tab == Tab.SETTINGS;
        trailingX -= hasSendButton ? 28.0f : 0.0f;
        Optional<BuildZone> zone = ToolServer.currentZone();
        // The close button position is reset every frame and set only while the zone chip is shown, so
        // getZoneCloseBounds returns null when there is no chip.
        this.zoneCloseX = Float.NaN;
        this.zoneCloseY = Float.NaN;
        if (zone.isPresent() && (this.tab == Tab.CREATE || this.tab == Tab.SETTINGS)) {
            String label = Messages.translate("zone.chip", zone.get().describeSize());
            float chipWidth = ui.uiWidth(label) + 26.0f;
            // The chip's right edge sits 2 px past trailingX, and the text area then ends 6 px
            // left of the chip.
            float chipX = trailingX - chipWidth + 2.0f;
            Shapes.fillRoundedRectGradient(graphics, chipX, y + 6.0f, chipWidth, 18.0f, 9.0f, UiTheme.withAlpha(0x3349C5A4, alpha), UiTheme.withAlpha(0x2219C48A, alpha));
            Shapes.outlineRoundedRectVerticalGradient(graphics, chipX, y + 6.0f, chipWidth, 18.0f, 9.0f, UiTheme.withAlpha(0x99B8F26E, alpha), UiTheme.withAlpha(0x6619C48A, alpha));
            ui.drawUiText(label, chipX + 8.0f, y + 11.0f, UiTheme.withAlpha(UiTheme.TEXT, alpha));
            float closeX = chipX + chipWidth - 12.0f;
            float closeHover = ui.updateHover("zoneclear", closeX - 5.0f, y + 8.0f, 12.0f, 14.0f);
            ui.drawUiText("\u00d7", closeX, y + 10.5f, UiTheme.withAlpha(UiTheme.blendColors(UiTheme.HINT_TEXT, UiTheme.TEXT, closeHover), alpha));
            // The hit area is taller than the × glyph so the small button is easier to click.
            ui.addClickRegion(closeX - 5.0f, y + 6.0f, 14.0f, 18.0f, () -> {
                this.agentSession.submit("/zone clear");
                this.markActivity();
            });
            this.zoneCloseX = closeX + 2.0f;
            this.zoneCloseY = y + 15.0f;
            trailingX = chipX - 6.0f;
        }
        String value = prompt.getText();
        StatusPresenter.Status voiceStatus = Assistant.getVoiceStatus();
        // Voice status replaces the placeholder only while the prompt is empty on a tab with the
        // mic control.
        if (value.isEmpty() && hasSendButton && voiceStatus.kind() != StatusPresenter.Kind.NONE) {
            boolean error = voiceStatus.kind() == StatusPresenter.Kind.ERROR;
            boolean listening = voiceStatus.kind() == StatusPresenter.Kind.LISTENING;
            boolean voiceActive = listening || voiceStatus.kind() == StatusPresenter.Kind.TRANSCRIBING;
            String message = Assistant.getVoiceMessage(voiceStatus.messageKey(), voiceStatus.percent(), voiceStatus.detail());
            // When audio bars are drawn, 33 px more are taken so the message does not run under
            // them.
            message = ui.ellipsize(message, trailingX - textX - 4.0f - (voiceActive ? 33.0f : 0.0f), UiCanvas.TextFont.UI);
            ui.drawUiText(message, textX, y + 11.0f, UiTheme.withAlpha(error ? UiTheme.ALERT_RED : (listening ? UiTheme.TEXT : UiTheme.HINT_TEXT), alpha));
            if (voiceActive) {
                AudioBars.drawBars(graphics, trailingX - 23.0f - 2.0f, y + 15.0f, listening ? UiTheme.ALERT_RED : UiTheme.ACCENT_AMBER, alpha, Assistant.getVoiceIndicator());
            }
        } else if (value.isEmpty()) {
            String hint = switch (this.tab) {
                case TEMPLATES -> Messages.translate("input.hint.templates");
                case HISTORY -> Messages.translate("input.hint.history");
                default -> zone.isPresent() ? Messages.translate("input.hint.zone") : Messages.translate("input.hint.create");
            };
            ui.drawUiText(ui.ellipsize(hint, trailingX - textX - 4.0f, UiCanvas.TextFont.UI), textX, y + 11.0f, UiTheme.withAlpha(0x66FFFFFF, alpha));
        }
        // The -1 limit keeps trailing empty strings, so text ending in a newline has an empty last
        // row for the caret.
        String[] promptLines = value.split("\n", -1);
        int charsBefore = prompt.getCursor();
        int cursorRow = 0;
        int cursorCol = 0;
        int start = 0;
        // Finds the row holding the cursor; each row covers its characters plus one newline. For
        // "ab\ncd" with cursor 4, row 0 ends at 2, the next start is 3, and row 1 ends at 5, so
        // the cursor is at row 1, column 1.
        for (int row = 0; row < promptLines.length; ++row) {
            if (charsBefore <= start + promptLines[row].length()) {
                cursorRow = row;
                cursorCol = charsBefore - start;
                break;
            }
            start += promptLines[row].length() + 1;
        }
        int firstLine = Math.max(0, Math.min(cursorRow - 3, promptLines.length - 4));
        int lineCount = Math.min(4, promptLines.length - firstLine);
        String cursorPrefix = promptLines[cursorRow].substring(0, Math.min(cursorCol, promptLines[cursorRow].length()));
        float caretX = font.width(UiTheme.uiText(cursorPrefix));
        // Scrolls the text sideways once the caret is less than 10 px from the right edge; with
        // 200 px of room and the caret at 230, the offset is 40.
        float scrollOffset = Math.max(0.0f, caretX - (trailingX - textX) + 10.0f);
        graphics.enableScissor(Math.round(textX), Math.round(y + 2.0f), Math.round(trailingX), Math.round(y + inputHeight - 2.0f));
        for (int row = 0; row < lineCount; ++row) {
            String text = promptLines[firstLine + row];
            if (!text.isEmpty()) {
                ui.drawUiText(text, textX - scrollOffset, y + 11.0f + (float)row * 12.0f, UiTheme.withAlpha(UiTheme.TEXT, alpha));
            }
        }
        // Tells the game's text input where the caret is, one pixel wide and as tall as the line,
        // so input method popups appear next to it.
        this.minecraft.textInputManager().setTextInputArea(Math.round(textX - scrollOffset + caretX), Math.round(y + 9.0f + (float)(cursorRow - firstLine) * 12.0f), Math.round(textX - scrollOffset + caretX) + 1, Math.round(y + 22.0f + (float)(cursorRow - firstLine) * 12.0f));
        // With reduce motion the caret stays solid for 600 ms after activity, then blinks in 530
        // ms halves: at 700 ms it is hidden and at 1100 ms it shows again. Otherwise its
        // brightness is a curve of the idle time.
        float caretAlpha = Assistant.getSettingsStore().getSettings().reduceMotion() ? (now - this.lastActivity >= 600L && (now - this.lastActivity) / 530L % 2L != 0L ? 0.0f : 1.0f) : DaylightCurve.brightness(now - this.lastActivity);
        if (caretAlpha > 0.01f) {
            Shapes.fillRoundedRect(graphics, textX - scrollOffset + caretX, y + 9.0f + (float)(cursorRow - firstLine) * 12.0f, 1.0f, 13.0f, 0.5f, UiTheme.withAlpha(0xFF49C5A4, alpha * caretAlpha));
        }
        graphics.disableScissor();
        float sendX = panelX + panelW - 34.0f;
        if (hasSendButton) {
            this.drawVoiceControl(ui, sendX - 28.0f, y + 6.0f, alpha, now, voiceStatus, this.session.isStreaming());
        }
        // While a reply is streaming, three bobbing dots take the send button's place and no click
        // region is added, so clicking cannot submit. Each dot lags the one before it by 0.9
        // radians.
        if (this.session.isStreaming()) {
            for (int i = 0; i < 3; ++i) {
                float bob = (float)Math.max(0.0, Math.sin(now / 240.0 - i * 0.9));
                int dotAlpha = UiTheme.withAlpha(UiTheme.ACCENT_AMBER, alpha * (0.35f + 0.65f * bob));
                Shapes.fillRoundedRect(graphics, sendX + 4.0f + (float)i * 7.0f, y + 13.0f, 4.0f, 4.0f, 2.0f, dotAlpha);
            }
        } else {
            // The send button lights up only when there is text on a tab that submits to the
            // agent.
            boolean active = !prompt.isEmpty() && (this.tab == Tab.CREATE || this.tab == Tab.SETTINGS);
            float activation = this.animator.animate("send", 0.0f, active ? 1.0f : 0.0f, true);
            float sendHover = ui.updateHover("send", sendX, y + 6.0f, 24.0f, 18.0f);
            int base = UiTheme.blendColors(0x14FFFFFF, 0x26FFFFFF, sendHover);
            Shapes.fillRoundedRect(graphics, sendX, y + 6.0f, 24.0f, 18.0f, 9.0f, UiTheme.withAlpha(base, alpha));
            if (activation > 0.01f) {
                Shapes.fillRoundedRectGradient(graphics, sendX, y + 6.0f, 24.0f, 18.0f, 9.0f, UiTheme.withAlpha(0xFF16A384, alpha * activation), UiTheme.withAlpha(0xFF0B7A78, alpha * activation));
            }
            IconRenderer.draw(graphics, IconRenderer.IconType.ARROW_UP, sendX + 7.0f, y + 9.0f, 10.0f, UiTheme.withAlpha(UiTheme.blendColors(0x66FFFFFF, -1, activation), alpha));
            ui.addClickRegion(sendX, y + 6.0f, 24.0f, 18.0f, () -> this.submitCurrent());
        }
    }

    /**
     * The mic button's hover is ignored and no click region is added while disabled, which
     * renderInputRow requests during streaming.
     */
    private void drawVoiceControl(UiCanvas ui, float x, float y, float alpha, long now, StatusPresenter.Status status, boolean disabled) {
        GuiGraphicsExtractor graphics = ui.graphics;
        StatusPresenter.Kind kind = status.kind();
        boolean listening = kind == StatusPresenter.Kind.LISTENING;
        boolean working = kind == StatusPresenter.Kind.TRANSCRIBING || kind == StatusPresenter.Kind.DOWNLOADING;
        float hover = disabled ? 0.0f : ui.updateHover("mic", x, y, 24.0f, 18.0f);
        float activation = this.animator.animate("mic", 0.0f, listening ? 1.0f : 0.0f, true);
        float level = listening ? Assistant.getVoiceIndicator().getLevel() : 0.0f;
        int base = UiTheme.blendColors(0x14FFFFFF, 0x26FFFFFF, hover);
        // Transcribing or downloading tints the button at least 35% toward the working colour;
        // listening blends toward the other colour as the activation animation rises.
        int styled = UiTheme.blendColors(base, working ? 0x66FFC857 : 0xCCF64D56, Math.max(activation, working ? 0.35f : 0.0f));
        Shapes.fillRoundedRect(graphics, x, y, 24.0f, 18.0f, 9.0f, UiTheme.withAlpha(styled, alpha));
        if (listening) {
            // The ring around the button spreads with the input level, from 1.5 px when silent to
            // 4.5 px at full level.
            float pulse = 1.5f + 3.0f * level;
            Shapes.outlineRoundedRect(graphics, x - pulse, y - pulse, 24.0f + 2.0f * pulse, 18.0f + 2.0f * pulse, 9.0f + pulse, UiTheme.withAlpha(0x66F64D56, alpha * (0.35f + 0.65f * level)));
        }
        int iconColor = listening ? -1 : (working ? UiTheme.ACCENT_AMBER : (disabled ? 0x66FFFFFF : UiTheme.blendColors(UiTheme.HINT_TEXT, UiTheme.TEXT, hover)));
        IconRenderer.draw(graphics, IconRenderer.IconType.MIC, x + 6.5f, y + 3.5f, 11.0f, UiTheme.withAlpha(iconColor, alpha));
        if (!disabled) {
            ui.addClickRegion(x, y, 24.0f, 18.0f, () -> {
                Assistant.getVoiceSession().toggle();
                this.markActivity();
            });
        }
    }

    /**
     * The indicator follows the tabIndicator spring, which can be between two tabs, so it slides
     * from tab to tab and the label colours blend with it.
     */
    private void renderTabBar(UiCanvas ui, float panelX, float y, float panelW, float alpha) {
        GuiGraphicsExtractor graphics = ui.graphics;
        Tab[] tabs = Tab.values();
        float innerX = panelX + 12.0f - 4.0f;
        // The tab cells split the panel width minus 16 px evenly, starting 8 px inside the left
        // edge.
        float cellW = (panelW - 16.0f) / (float)tabs.length;
        float activePosition = this.tabIndicator.getPosition();
        float activeX = innerX + activePosition * cellW;
        float indicatorY = y + 4.0f;
        float indicatorH = 22.0f;
        Shapes.fillRoundedRect(graphics, activeX + 2.0f, indicatorY, cellW - 4.0f, indicatorH, indicatorH / 2.0f, UiTheme.withAlpha(0x26FFFFFF, alpha));
        Shapes.outlineRoundedRect(graphics, activeX + 2.0f, indicatorY, cellW - 4.0f, indicatorH, indicatorH / 2.0f, UiTheme.withAlpha(0x33FFFFFF, alpha));
        Shapes.fillRoundedRectGradient(graphics, activeX + 2.0f, indicatorY, cellW - 4.0f, indicatorH, indicatorH / 2.0f, UiTheme.withAlpha(0x3349C5A4, alpha), UiTheme.withAlpha(0x2219C48A, alpha));
        Shapes.outlineRoundedRectVerticalGradient(graphics, activeX + 2.0f, indicatorY, cellW - 4.0f, indicatorH, indicatorH / 2.0f, UiTheme.withAlpha(0x99B8F26E, alpha), UiTheme.withAlpha(0x6619C48A, alpha));
        // Icons are matched to tabs by index, so this order has to follow the Tab declaration
        // order.
        IconRenderer.IconType[] icons = new IconRenderer.IconType[]{IconRenderer.IconType.SPARK, IconRenderer.IconType.GRID, IconRenderer.IconType.CLOCK, IconRenderer.IconType.SLIDERS};
        UpdateState updateState = Assistant.getUpdateAvailability();
        for (int i = 0; i < tabs.length; ++i) {
            float itemStart = innerX + (float)i * cellW;
            // 1 when the indicator sits exactly on this tab, falling to 0 one cell away; at
            // position 1.3, tab 1 gets 0.7 and tab 2 gets 0.3.
            float activeAmount = Math.max(0.0f, 1.0f - Math.abs(activePosition - (float)i));
            float hover = ui.updateHover("tab:" + i, itemStart, indicatorY, cellW, indicatorH);
            int inactive = UiTheme.blendColors(UiTheme.HINT_TEXT, UiTheme.TEXT, hover * 0.85f);
            int textColor = UiTheme.blendColors(inactive, UiTheme.TEXT, activeAmount);
            String label = tabs[i].label();
            // Labels are drawn only when a cell is at least 78 px wide; narrower cells show icons
            // alone.
            boolean textVisible = cellW >= 78.0f;
            float iconSize = 11.0f;
            float contentWidth = iconSize + (textVisible ? 6.0f : 0.0f) + (textVisible ? ui.uiWidth(label) : 0.0f);
            boolean showDot = tabs[i] == Tab.SETTINGS && textVisible && updateState.hasUpdate();
            // Content is centred in its cell, with 11 px more kept for the update dot when it
            // follows a visible label.
            float contentX = itemStart + (cellW - contentWidth - (showDot ? 11.0f : 0.0f)) / 2.0f;
            IconRenderer.draw(graphics, icons[i], contentX, indicatorY + (indicatorH - iconSize) / 2.0f, iconSize, UiTheme.withAlpha(textColor, alpha));
            if (textVisible) {
                ui.drawUiText(label, contentX + iconSize + 6.0f, indicatorY + (indicatorH - 9.0f) / 2.0f + 0.5f, UiTheme.withAlpha(textColor, alpha));
            }
            if (tabs[i] == Tab.SETTINGS) {
                if (textVisible) {
                    this.drawStatusDot(graphics, contentX + contentWidth + 5.0f, indicatorY + indicatorH / 2.0f - 3.0f, alpha);
                } else {
                    this.drawStatusDot(graphics, contentX + iconSize - 2.0f, indicatorY + (indicatorH - iconSize) / 2.0f - 1.0f, alpha);
                }
            }
            Tab destination = tabs[i];
            // Tab centres are recorded for getTabBounds.
            this.tabCentersX[i] = itemStart + cellW / 2.0f;
            this.tabCenterY = indicatorY + indicatorH / 2.0f;
            ui.addClickRegion(itemStart, indicatorY, cellW, indicatorH, () -> this.showTab(destination));
        }
    }

    /**
     * Draws nothing unless an update is reported; otherwise it draws a dark 8 px backing circle
     * and a 6 px dot coloured by state that pulses between 0.7 and 1.0 opacity.
     */
    private void drawStatusDot(GuiGraphicsExtractor graphics, float x, float y, float alpha) {
        UpdateState state = Assistant.getUpdateAvailability();
        if (!state.hasUpdate()) {
            return;
        }
        int color = switch (state) {
            case REQUIRED -> UiTheme.ALERT_RED;
            case WORKING -> UiTheme.ACCENT_AMBER;
            case READY -> UiTheme.ACCENT_TEAL;
            default -> 0xFF49C5A4;
        };
        float pulse = Assistant.getSettingsStore().getSettings().reduceMotion() ? 1.0f : 0.7f + 0.3f * (float)Math.sin((double)System.currentTimeMillis() / 380.0);
        Shapes.fillRoundedRect(graphics, x - 1.0f, y - 1.0f, 8.0f, 8.0f, 4.0f, UiTheme.withAlpha(0xFF0C1814, alpha * 0.85f));
        Shapes.fillRoundedRect(graphics, x, y, 6.0f, 6.0f, 3.0f, UiTheme.withAlpha(color, alpha * pulse));
    }

    private void drawSuggestions(UiCanvas ui, float panelX, float top, float panelW, List<CommandSpec> matches, int visible, float alpha) {
        Font font = ui.font;
        // Scrolls the list just enough to keep the selection visible: with 10 matches, 4 visible
        // and index 6, start is 3, so rows 3 to 6 show and the selection is at the bottom.
        int start = Math.max(0, Math.min(this.suggestionIndex - visible + 1, matches.size() - visible));
        float usageWidth = 0.0f;
        // The usage column is as wide as the widest usage among the visible rows, and descriptions
        // start 14 px after it.
        for (int i = start; i < start + visible; ++i) {
            float width = font.width(UiTheme.monoText(matches.get(i).usage()));
            usageWidth = Math.max(usageWidth, width);
        }
        float descX = panelX + 18.0f + usageWidth + 14.0f;
        for (int row = 0; row < visible; ++row) {
            int index = start + row;
            CommandSpec match = matches.get(index);
            float rowY = top + 5.0f + (float)row * 22.0f;
            boolean selected = index == this.suggestionIndex;
            float hover = ui.updateHover("sug:" + match.name(), panelX + 8.0f, rowY, panelW - 16.0f, 20.0f);
            float selectedAmount = this.animator.animate("sugsel:" + match.name(), selected ? 1.0f : 0.0f, selected ? 1.0f : 0.0f, false);
            Shapes.fillRoundedRect(ui.graphics, panelX + 8.0f, rowY, panelW - 16.0f, 20.0f, 8.0f, UiTheme.withAlpha(UiTheme.blendColors(0xFFFFFF, 0x16FFFFFF, hover), alpha));
            if (selectedAmount > 0.01f) {
                Shapes.fillRoundedRectGradient(ui.graphics, panelX + 8.0f, rowY, panelW - 16.0f, 20.0f, 8.0f, UiTheme.withAlpha(0x5249C5A4, alpha * selectedAmount), UiTheme.withAlpha(0x3319C48A, alpha * selectedAmount));
            }
            ui.drawMonoText(match.usage(), panelX + 18.0f, rowY + 6.0f, UiTheme.withAlpha(UiTheme.TEXT, alpha));
            float descWidth = panelX + panelW - 18.0f - descX;
            // Descriptions are skipped when less than 30 px would be left for them.
            if (descWidth > 30.0f) {
                ui.drawUiText(ui.ellipsize(match.description(), descWidth, UiCanvas.TextFont.UI), descX, rowY + 5.5f, UiTheme.withAlpha(UiTheme.HINT_TEXT, alpha));
            }
            String name = match.name();
            // Clicking a row fills the prompt with that command's name but does not submit it.
            ui.addClickRegion(panelX + 8.0f, rowY, panelW - 16.0f, 20.0f, () -> {
                this.currentPrompt().setCommandText(name);
                this.markActivity();
            });
        }
    }

    private void drawScanline(GuiGraphicsExtractor graphics, float panelX, float bottomY, float panelW, float alpha, long now) {
        float lineW = 70.0f;
        float travel = panelW - 36.0f - lineW;
        // The highlight crosses the panel's bottom edge every 1600 ms and jumps back to the start.
        float x = panelX + 18.0f + (float)(now % 1600L) / 1600.0f * travel;
        // Four stacked bars, each 14 px narrower and centred on the one below, grow more opaque:
        // 0.25, 0.45, 0.65 and 0.85 of the panel alpha.
        for (int i = 0; i < 4; ++i) {
            float inset = (float)i * 14.0f;
            int color = UiTheme.withAlpha(UiTheme.ACCENT_AMBER, alpha * (0.25f + 0.2f * (float)i));
            Shapes.fillRoundedRect(graphics, x + inset / 2.0f, bottomY - 1.5f, lineW - inset, 1.0f, 0.5f, color);
        }
    }

    /**
     * Prefers the model named by the session while it answers, and falls back to the configured
     * model.
     */
    private String footerText() {
        String streamed = this.session.getAnsweringModel();
        String source = streamed != null ? streamed : Assistant.getSettingsStore().getSettings().model();
        return Lookup.displayName(source);
    }

    private void drawFooter(UiCanvas ui, int screenWidth, float y, List<CommandSpec> matches, float alpha) {
        String hint;
        if (matches != null) {
            hint = Messages.translate("footer.suggest");
        } else {
            String base;
            if (this.session.isStreaming()) {
                ChatSession.ElapsedStamp activity = this.session.getStatus();
                base = this.footerText() + "  \u00b7  " + Messages.translate("footer.busy") + (activity == null ? "" : "  \u00b7  " + activity.format(System.currentTimeMillis()));
            } else {
                base = switch (this.tab) {
                    case CREATE -> this.footerText() + "  \u00b7  " + Assistant.getStatusLabel() + "  \u00b7  " + Messages.translate("footer.create");
                    case TEMPLATES -> Messages.translate("footer.templates");
                    case HISTORY -> Messages.translate("footer.history");
                    case SETTINGS -> Messages.translate("footer.settings");
                };
            }
            hint = base;
        }
        // The footer appears only after the panel fade passes 0.6, reaching full strength at 1; at
        // fade 0.8 it is 0.4.
        float footerAlpha = alpha * Math.min(1.0f, Math.max(0.0f, (alpha - 0.6f) / 0.4f));
        String fitted = ui.ellipsize(hint, (float)screenWidth - 24.0f, UiCanvas.TextFont.UI);
        float hintWidth = ui.uiWidth(fitted);
        ui.drawUiText(fitted, (float)screenWidth / 2.0f - hintWidth / 2.0f, y, UiTheme.withAlpha(0x66FFFFFF, footerAlpha));
    }

    /**
     * Safe cast because the constructor puts a SettingsTab at this index.
     */
    private SettingsTab settingsTab() {
        return (SettingsTab)this.tabViews[Tab.SETTINGS.ordinal()];
    }

    private boolean settingsCapturesKeys() {
        return this.tab == Tab.SETTINGS && this.tabViews[Tab.SETTINGS.ordinal()] instanceof SettingsTab settingsTab && settingsTab.capturesKeys();
    }

    /**
     * These open helpers switch to Settings and then pick a section; the section changes even when
     * Settings is already active, since showTab then does nothing.
     */
    public void openSettings() {
        this.showTab(Tab.SETTINGS);
        this.settingsTab().showGeneral();
    }

    public void openModels() {
        this.showTab(Tab.SETTINGS);
        this.settingsTab().showModels();
    }

    public void openVoice() {
        this.showTab(Tab.SETTINGS);
        this.settingsTab().showVoice();
    }

    /**
     * Keys are checked in a fixed order: closing swallows everything, a capturing Settings panel
     * comes next, then escape, tab shortcuts, paste, submit, suggestion completion, the active
     * panel, and finally editing and cursor keys. Unhandled keys return false.
     */
    @Override
    public boolean keyPressed(KeyEvent input) {
        if (this.closing) {
            return true;
        }
        // A capturing Settings panel receives every key first, escape included.
        if (this.settingsCapturesKeys()) {
            this.settingsTab().handleKeyEvent(input);
            this.markActivity();
            return true;
        }
        int key = input.input();
        // Alt is treated the same as control for every modifier shortcut below.
        boolean ctrl = input.hasControlDownWithQuirk() || input.hasAltDown();
        TextEditor prompt = this.currentPrompt();
        if (input.isEscape()) {
            this.onClose();
            return true;
        }
        // Keys 30 to 33 with a modifier map to tab numbers 1 to 4; the key is consumed even if
        // fromNumber returns null.
        if (ctrl && key >= 30 && key <= 33) {
            Tab target = Tab.fromNumber(key - 30 + 1);
            if (target != null) {
                this.showTab(target);
            }
            return true;
        }
        if (input.isPaste()) {
            prompt.insertText(this.minecraft.keyboardHandler.getClipboard());
            this.markActivity();
            return true;
        }
        // Shift inserts a newline only on tabs that submit to the agent; on Templates and History,
        // shift still submits.
        if (key == 40 || key == 88) {
            if (input.hasShiftDown() && (this.tab == Tab.CREATE || this.tab == Tab.SETTINGS)) {
                prompt.insertNewline();
                this.markActivity();
            } else {
                this.submitCurrent();
            }
            return true;
        }
        // With suggestions shown and no shift, this completes the highlighted command; otherwise
        // it moves to the next tab, or to the previous one with shift.
        if (key == 43) {
            List<CommandSpec> matches = this.suggestionsFor(prompt);
            if (!matches.isEmpty() && !input.hasShiftDown()) {
                prompt.setCommandText(matches.get(Math.min(this.suggestionIndex, matches.size() - 1)).name());
            } else {
                this.showTab(input.hasShiftDown() ? this.tab.previous() : this.tab.next());
            }
            this.markActivity();
            return true;
        }
        // The active panel gets keys only when no suggestions are shown, so suggestion navigation
        // takes priority, and a panel that handles a key stops the editing keys below.
        if (this.suggestionsFor(prompt).isEmpty() && this.tabViews[this.tab.ordinal()].handleKey(key)) {
            this.markActivity();
            return true;
        }
        if (key == 42) {
            if (ctrl) {
                prompt.deleteWordBackward();
            } else {
                prompt.deleteBackward();
            }
            this.markActivity();
            return true;
        }
        if (key == 76) {
            prompt.deleteForward();
            this.markActivity();
            return true;
        }
        if (key == 80) {
            if (ctrl) {
                prompt.moveWordStartBack();
            } else {
                prompt.moveLeft();
            }
            this.markActivity();
            return true;
        }
        if (key == 79) {
            if (ctrl) {
                prompt.moveToNextWordStart();
            } else {
                prompt.moveRight();
            }
            this.markActivity();
            return true;
        }
        if (key == 74) {
            prompt.moveToLineStart();
            this.markActivity();
            return true;
        }
        if (key == 77) {
            prompt.moveToLineEnd();
            this.markActivity();
            return true;
        }
        // Moves the suggestion highlight with wrap-around: from index 0 in 5 matches it goes to 4.
        // Without suggestions it moves between lines, or recalls older history when there is a
        // single line.
        if (key == 82) {
            List<CommandSpec> matches = this.suggestionsFor(prompt);
            if (!matches.isEmpty()) {
                this.suggestionIndex = (this.suggestionIndex - 1 + matches.size()) % matches.size();
            } else if (prompt.lineCount() > 1) {
                prompt.moveLineUp();
            } else {
                prompt.historyPrevious();
            }
            this.markActivity();
            return true;
        }
        // The same logic in the other direction: from the last suggestion it wraps to 0, and on a
        // single line it steps forward through history.
        if (key == 81) {
            List<CommandSpec> matches = this.suggestionsFor(prompt);
            if (!matches.isEmpty()) {
                this.suggestionIndex = (this.suggestionIndex + 1) % matches.size();
            } else if (prompt.lineCount() > 1) {
                prompt.moveLineDown();
            } else {
                prompt.historyNext();
            }
            this.markActivity();
            return true;
        }
        return false;
    }

    /**
     * Must stay in step with the test in renderPanel so keys act on the same list that is drawn.
     */
    private List<CommandSpec> suggestionsFor(TextEditor prompt) {
        return (this.tab == Tab.CREATE || this.tab == Tab.SETTINGS) && prompt.isCommandInput() ? this.commands.suggest(prompt.getText()) : List.of();
    }

    @Override
    public boolean charTyped(CharacterEvent input) {
        // While Settings captures characters, typing never reaches a prompt.
        if (this.tab == Tab.SETTINGS && this.tabViews[Tab.SETTINGS.ordinal()] instanceof SettingsTab settingsTab && settingsTab.capturesChars()) {
            return true;
        }
        if (this.closing) {
            return true;
        }
        // Within 120 ms of opening, a character matching a key binding is dropped rather than
        // typed.
        if (Util.getMillis() - this.openedAt < 120L && KeyBindings.matches(input.codepoint())) {
            return true;
        }
        this.currentPrompt().insertCodePoint(input.codepoint());
        // The suggestion list changes with the text, so the highlight goes back to the first
        // match.
        this.suggestionIndex = 0;
        this.markActivity();
        return true;
    }

    /**
     * Scroll regions are tested before click regions, and the first hit wins. A press on neither
     * inside the panel is consumed; a press outside the panel starts the close fade.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent input, boolean doubleClick) {
        if (this.closing) {
            return true;
        }
        double x = input.x();
        double y = input.y();
        for (UiCanvas.ScrollRegion scroll : this.scrollRegions) {
            if (!scroll.contains(x, y)) continue;
            this.dragRegion = scroll;
            // The pressed region becomes the drag target and gets the pointer x at once, so a
            // press jumps to that spot.
            scroll.onScroll().accept(x);
            return true;
        }
        for (UiCanvas.ClickRegion region : this.clickRegions) {
            if (!region.contains(x, y)) continue;
            region.action().run();
            return true;
        }
        boolean inside = x >= (double)this.panelX && x <= (double)(this.panelX + this.panelWidth) && y >= (double)this.panelY && y <= (double)(this.panelY + this.panelHeight);
        if (!inside) {
            this.onClose();
        }
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent input, double dx, double dy) {
        if (this.dragRegion != null) {
            this.dragRegion.onScroll().accept(input.x());
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent input) {
        // Returns false so release handling continues past this screen.
        this.dragRegion = null;
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel input always goes to the active tab's panel, wherever the pointer is.
        this.tabViews[this.tab.ordinal()].scroll(scrollY);
        return true;
    }

    /**
     * The first press completes a partly typed command, and a second press sends it. A Templates
     * selection is applied instead of sending, and any other text is sent, moving back to Create.
     */
    private void submitCurrent() {
        TextEditor prompt = this.currentPrompt();
        List<CommandSpec> matches = this.suggestionsFor(prompt);
        if (!matches.isEmpty()) {
            CommandSpec selected = matches.get(Math.min(this.suggestionIndex, matches.size() - 1));
            // Compares the text after the leading character, lower-cased, with the highlighted
            // name: with "zo" typed after it and "zone" highlighted, the name is filled in; with
            // "ZONE" typed after it, the command is sent.
            if (!prompt.getText().substring(1).toLowerCase(Locale.ROOT).equals(selected.name())) {
                prompt.setCommandText(selected.name());
                this.markActivity();
                return;
            }
        }
        // When the template menu applies its selection, the filter text is cleared and nothing is
        // sent.
        if (this.tab == Tab.TEMPLATES && this.tabViews[this.tab.ordinal()] instanceof TemplateMenu templateMenu && templateMenu.applySelection()) {
            prompt.clear();
            this.markActivity();
            return;
        }
        // A null result means there is nothing to send; only the activity time is updated.
        String value = prompt.submit();
        if (value != null) {
            UiSounds.playClick();
            // Text typed in a Templates or History filter is sent as a request, and the Create
            // editor then gets the history's pending text.
            if (this.tab == Tab.TEMPLATES || this.tab == Tab.HISTORY) {
                Assistant.getPromptHistory().add(value);
                this.agentSession.submit(value);
                this.prompts[0].insertText(Assistant.getPromptHistory().pendingText());
                this.showTab(Tab.CREATE);
            } else {
                Assistant.getPromptHistory().add(value);
                this.agentSession.submit(value);
                // Sending from Settings switches to Create so the reply can be seen.
                if (this.tab != Tab.CREATE) {
                    this.showTab(Tab.CREATE);
                }
            }
        }
        this.markActivity();
    }

    /**
     * Resets the idle time that caret blinking is measured from.
     */
    private void markActivity() {
        this.lastActivity = Util.getMillis();
    }

}
