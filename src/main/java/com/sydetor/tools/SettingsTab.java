/*
 * Draws the settings panel, one section at a time, below a section switcher, inside a scissored,
 * scrollable area. Each section draw takes a y position and returns the y below what it drew.
 * render adds this up into contentHeight, which the next frame uses for scrolling and measuring,
 * so sizes lag one frame behind. Clicks call store.update with a function that changes one value.
 * The open-key button starts a key capture, handled by handleKeyEvent and ended by endCapture.
 */
package com.sydetor.tools;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;

/**
 * The Settings tab: sections General (language, detail, speed, block limit, toggles, the open key,
 * the account and the update), Models and Voice. Every change goes through the settings store,
 * which saves it.
 */
final class SettingsTab implements Panel {
    private static final float PADDING = 12f;
    private static final float LINE_HEIGHT = 12f;

    private enum Section { GENERAL, MODELS, VOICE }

    private final ScrollModel scroll = new ScrollModel(false);
    private Section section = Section.GENERAL;
    /** True while the next key press rebinds the open key. */
    private boolean capturing;
    /** When the capture ended; the character of the key that ended it is dropped too. */
    private long captureEndedAt;
    /** Content height of the last render; before the first one, the tallest the tab gets. */
    private float contentHeight = 268f;

    @Override
    public float measure(UiCanvas ui, float width, float maxHeight) {
        // Capped at 268 like the History tab; past that the content scrolls.
        return Math.min(maxHeight, Math.min(268f, contentHeight));
    }

    @Override
    public void onShow() {
        scroll.scrollToTop();
    }

    @Override
    public boolean scroll(double amount) {
        // The wheel amount is flipped and scaled, so one notch up (+1) moves the offset by -30,
        // toward the top. The event is always consumed.
        scroll.scrollBy((float) -amount * 30f);
        return true;
    }

    void onTabChange() {
        // Switching tabs mid-capture ends it, so the next key pressed elsewhere is not taken as a
        // binding.
        endCapture();
    }

    boolean capturesKeys() {
        return capturing;
    }

    boolean capturesChars() {
        // Characters stay captured for 120 ms after the capture ends. A character event 50 ms
        // after Escape is swallowed; one at 150 ms passes through.
        return capturing || Util.getMillis() - captureEndedAt < 120L;
    }

    void showGeneral() {
        show(Section.GENERAL);
    }

    void showModels() {
        show(Section.MODELS);
    }

    void showVoice() {
        show(Section.VOICE);
    }

    private void show(Section shown) {
        section = shown;
        // Sections differ in height, so each switch starts from the top instead of keeping an
        // offset that may lie past the new content.
        scroll.scrollToTop();
    }

    /**
     * A key pressed while capturing: Escape ends the capture; otherwise the bound key keeps the
     * binding, Ctrl or Alt with Enter unbinds it, with another key resets it, and any other key
     * is assigned.
     */
    void handleKeyEvent(KeyEvent input) {
        if (!input.isEscape()) {
            Minecraft minecraft = Minecraft.getInstance();
            boolean enter = input.input() == 40 || input.input() == 88;
            // The decision uses three facts: whether the key already opens the panel, whether Ctrl
            // or Alt is held, and whether the key is one of the two codes counted as Enter.
            switch (KeyCapture.decideAction(ClientSetup.openKey.matches(input),
                    input.hasControlDownWithQuirk() || input.hasAltDown(), enter)) {
                case KEEP -> { }
                case ASSIGN -> KeyBindings.capture(minecraft, InputConstants.getKey(input));
                case UNBIND -> KeyBindings.capture(minecraft, InputConstants.UNKNOWN);
                case RESET -> KeyBindings.reset(minecraft);
            }
        }
        // Any key ends the capture here, Escape included, which starts the 120 ms character
        // window.
        endCapture();
    }

    private void endCapture() {
        // The guard stops tab changes outside a capture from restarting the character window and
        // swallowing typed characters.
        if (capturing) {
            capturing = false;
            captureEndedAt = Util.getMillis();
        }
    }

    @Override
    public void render(UiCanvas ui, float x, float top, float width, float height, float alpha) {
        // The content height comes from the previous frame, since this frame's height is only
        // known after drawing.
        scroll.setSizes(contentHeight, height);
        scroll.step(ui.deltaSeconds, Assistant.getSettingsStore().getSettings().reduceMotion());
        float y = top + 8f - scroll.offset();
        // Everything up to disableScissor is clipped to the panel. The two calls must stay paired,
        // or later drawing stays clipped.
        ui.graphics.enableScissor(Math.round(x), Math.round(top), Math.round(x + width), Math.round(top + height));
        String[] sections = {Messages.translate("settings.section.general"), Messages.translate("settings.section.models"),
                Messages.translate("settings.section.voice")};
        Widgets.drawSegmentedControl(ui, "settings:section", x + PADDING, y, width - PADDING * 2, 20f, sections,
                section.ordinal(), alpha, i -> show(Section.values()[i]));
        y += 30f;
        y = switch (section) {
            case GENERAL -> renderGeneral(ui, x, y, width, alpha);
            case MODELS -> renderModels(ui, x, y, width, alpha);
            case VOICE -> renderVoice(ui, x, y, width, alpha);
        };
        // The scroll offset is added back so the height does not depend on scrolling. For example,
        // with top 100, offset 20 and final y 300, the height is 300 + 20 - 100 + 6 = 226.
        contentHeight = y + scroll.offset() - top + 6f;
        ui.graphics.disableScissor();
    }

    private float renderGeneral(UiCanvas ui, float x, float y, float width, float alpha) {
        SettingsStore store = Assistant.getSettingsStore();
        SettingsValues values = store.getSettings();
        LanguageChoice[] languages = LanguageChoice.values();
        String auto = Messages.translate("settings.language.auto");
        // A language entry with no language shows the translated auto label. The selection index
        // is the enum ordinal, which matches the label order.
        y = choiceRow(ui, "language", Messages.translate("settings.language"),
                labels(languages, c -> c.getLanguage().map(Language::getNativeName).orElse(auto)),
                values.language().ordinal(), x, y, width, alpha, i -> store.update(v -> v.withLanguage(languages[i])));
        DetailLevel[] details = DetailLevel.values();
        y = choiceRow(ui, "detail", Messages.translate("settings.detail"), labels(details, DetailLevel::getLabel),
                values.detail().ordinal(), x, y, width, alpha, i -> store.update(v -> v.withDetail(details[i])));
        BuildSpeed[] speeds = BuildSpeed.values();
        y = choiceRow(ui, "speed", Messages.translate("settings.speed"), labels(speeds, BuildSpeed::getLabel),
                values.buildSpeed().ordinal(), x, y, width, alpha, i -> store.update(v -> v.withBuildSpeed(speeds[i])));

        // The slider runs on a log scale: 0 is 1 block, 1 is 100 000.
        ui.drawUiText(Messages.translate("settings.limit", Messages.formatNumber(values.limit())), x + PADDING, y,
                UiTheme.withAlpha(UiTheme.HINT_TEXT, alpha));
        // The knob sits at log10(limit) / 5. A limit of 1000 places it at 0.6, and dragging to 0.6
        // gives round(10^3) = 1000.
        Widgets.drawSlider(ui, "settings:limit", x + PADDING + 6f, y + 12f, width - PADDING * 2 - 12f,
                (float) (Math.log10(values.limit()) / 5.0), alpha,
                v -> store.update(s -> s.withLimit((int) Math.round(Math.pow(10.0, v * 5.0)))));
        y += 36f;

        y = toggleRow(ui, "sounds", Messages.translate("settings.sounds"), values.sounds(), x, y, width, alpha,
                () -> store.update(v -> v.withSounds(!v.sounds())));
        y = toggleRow(ui, "reduceMotion", Messages.translate("settings.reduceMotion"), values.reduceMotion(), x, y, width, alpha,
                () -> store.update(v -> v.withReduceMotion(!v.reduceMotion())));
        y = toggleRow(ui, "blur", Messages.translate("settings.blur"), values.blur(), x, y, width, alpha, () -> {
            // Turning the blur on gives it another try after an earlier failure.
            boolean on = !store.getSettings().blur();
            if (on) {
                GlassBlurRenderer.reset();
            }
            store.update(v -> v.withBlur(on));
        });
        y = toggleRow(ui, "animate", Messages.translate("settings.animate"), values.animate(), x, y, width, alpha,
                () -> store.update(v -> v.withAnimate(!v.animate())));
        y = toggleRow(ui, "toolDetails", Messages.translate("settings.toolDetails"), values.toolDetails(), x, y, width, alpha,
                () -> store.update(v -> v.withToolDetails(!v.toolDetails())));

        y += 6f;
        String keyName = KeyBindings.boundKeyName();
        ui.drawUiText(Messages.translate("settings.key.open"), x + PADDING, y + 5f, UiTheme.withAlpha(UiTheme.TEXT, alpha));
        float keyWidth = Widgets.minButtonWidth(ui, keyName);
        // The button is highlighted while capturing, and clicking it only sets the flag;
        // handleKeyEvent receives the next key.
        Widgets.drawHighlightButton(ui, "settings:key", x + width - PADDING - keyWidth, y, keyWidth, 18f, keyName,
                capturing, alpha, () -> capturing = true);
        y += 22f;
        List<String> conflicts = KeyBindings.conflicts(Minecraft.getInstance());
        // The capture prompt shows while capturing; otherwise the conflict list shows when there
        // are conflicts, else the help text.
        String keyHint = switch (KeyCapture.decideMode(capturing, conflicts)) {
            case CAPTURE -> Messages.translate("settings.key.capture");
            case CONFLICT -> Messages.translate("settings.key.conflict", String.join(", ", conflicts));
            case HELP -> Messages.translate("settings.key.help");
        };
        y = wrapped(ui, keyHint, x, y, width, alpha) + 8f;

        Widgets.drawCaption(ui, Messages.translate("settings.account"), x + PADDING, y, alpha);
        y += 14f;
        // Only the cached account info is read, so drawing each frame starts no lookup.
        ClaudeAuth.AuthInfo auth = Assistant.getClaudeLookup().getCached();
        y = wrapped(ui, AccountMessages.accountLine(auth), x, y, width, alpha);
        List<String> accountLabels = new ArrayList<>();
        List<Runnable> accountActions = new ArrayList<>();
        // Labels and actions are built in step, so each button index runs its own action. Each
        // lambda captures that loop's action.
        for (ClaudeMenu.Action action : ClaudeMenu.actionsFor(auth, Assistant.getLogin().getStatus())) {
            accountLabels.add(ChatPanel.settingsLabel(action));
            accountActions.add(() -> Assistant.handleAction(action));
        }
        y = buttonRow(ui, "account", accountLabels, accountActions, x, y, alpha);

        UpdateManager updater = Assistant.getUpdater();
        // The update section is left out entirely when there is no updater.
        if (updater != null) {
            y += 6f;
            Widgets.drawCaption(ui, Messages.translate("settings.update"), x + PADDING, y, alpha);
            y += 14f;
            UpdateManager.Status status = updater.getStatus();
            y = wrapped(ui, UpdateMessages.describe(status, updater.getInstalled()), x, y, width, alpha);
            // Check comes first, so it is the highlighted button. Install is appended only when an
            // update is available, which is why the lists are mutable.
            List<String> updateLabels = new ArrayList<>(List.of(Messages.translate("settings.update.check")));
            List<Runnable> updateActions = new ArrayList<>(List.of(() -> Assistant.getSession().submit("/update")));
            if (status.isAvailable()) {
                updateLabels.add(Messages.translate("settings.update.install"));
                updateActions.add(() -> Assistant.getSession().submit("/update install"));
            }
            y = buttonRow(ui, "update", updateLabels, updateActions, x, y, alpha);
        }
        return y;
    }

    private float renderModels(UiCanvas ui, float x, float y, float width, float alpha) {
        SettingsStore store = Assistant.getSettingsStore();
        String current = store.getSettings().model();
        for (Lookup.ModelEntry model : Lookup.models()) {
            String id = model.id();
            // The row matching the stored model id is marked as selected. Each row takes 34 plus a
            // 4 gap.
            Widgets.drawListItem(ui, "model:" + id, x + PADDING, y, width - PADDING * 2, 34f, Lookup.displayName(id), id,
                    null, id.equals(current), alpha, () -> store.update(v -> v.withModel(id)));
            y += 38f;
        }
        return y;
    }

    private float renderVoice(UiCanvas ui, float x, float y, float width, float alpha) {
        SettingsStore store = Assistant.getSettingsStore();
        VoiceQuality[] qualities = VoiceQuality.values();
        y = choiceRow(ui, "voiceQuality", Messages.translate("settings.voiceQuality"), labels(qualities, VoiceQuality::getLabel),
                store.getSettings().voiceQuality().ordinal(), x, y, width, alpha,
                i -> store.update(v -> v.withVoiceQuality(qualities[i])));
        y = wrapped(ui, Messages.translate("settings.voice.key", ClientSetup.voiceKey.getTranslatedKeyMessage().getString()),
                x, y, width, alpha);
        StatusPresenter.Status status = Assistant.getVoiceStatus();
        // The status line appears only when there is a voice status, 4 below the key hint.
        if (status.kind() != StatusPresenter.Kind.NONE) {
            y = wrapped(ui, Assistant.getVoiceMessage(status.messageKey(), status.percent(), status.detail()), x, y + 4f, width, alpha);
        }
        return y;
    }

    /** A row name above a segmented control as wide as the panel. */
    private static float choiceRow(UiCanvas ui, String id, String name, String[] labels, int selected, float x, float y,
                                   float width, float alpha, IntConsumer onSelect) {
        ui.drawUiText(name, x + PADDING, y, UiTheme.withAlpha(UiTheme.HINT_TEXT, alpha));
        Widgets.drawSegmentedControl(ui, "settings:" + id, x + PADDING, y + 12f, width - PADDING * 2, 18f, labels, selected,
                alpha, onSelect);
        // Label 12, control 18 and a gap of 8 make each row 38 tall.
        return y + 38f;
    }

    /** A row name with a toggle at the right end. */
    private static float toggleRow(UiCanvas ui, String id, String name, boolean on, float x, float y, float width, float alpha,
                                   Runnable onClick) {
        ui.drawUiText(name, x + PADDING, y + 4f, UiTheme.withAlpha(UiTheme.TEXT, alpha));
        // The 28-wide toggle is right-aligned inside the padding.
        Widgets.drawToggle(ui, "settings:" + id, x + width - PADDING - 28f, y, on, alpha, onClick);
        return y + 22f;
    }

    /** Buttons left to right; nothing and no height when there are none. */
    private static float buttonRow(UiCanvas ui, String id, List<String> labels, List<Runnable> actions, float x, float y,
                                   float alpha) {
        // An empty list returns y unchanged, so the next row moves up into the space.
        if (labels.isEmpty()) {
            return y;
        }
        float bx = x + PADDING;
        for (int i = 0; i < labels.size(); i++) {
            float w = Widgets.minButtonWidth(ui, labels.get(i));
            // The first button is highlighted. actions must have an entry for each label index.
            Widgets.drawHighlightButton(ui, "settings:" + id + ":" + i, bx, y + 2f, w, 18f, labels.get(i), i == 0, alpha,
                    actions.get(i));
            bx += w + 6f;
        }
        return y + 24f;
    }

    /** Text wrapped to the panel width, one line every 12. */
    private static float wrapped(UiCanvas ui, String text, float x, float y, float width, float alpha) {
        // Lines wrap to the panel width less the padding on both sides, cut to whole pixels.
        for (FormattedCharSequence line : ui.font.split(UiTheme.uiText(text), (int) (width - PADDING * 2))) {
            ui.drawSequence(line, x + PADDING, y, UiTheme.withAlpha(UiTheme.HINT_TEXT, alpha));
            y += LINE_HEIGHT;
        }
        return y;
    }

    private static <T> String[] labels(T[] items, Function<T, String> label) {
        // Labels follow array order, so a label's index matches the ordinal that the segmented
        // controls use as the selection.
        String[] labels = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            labels[i] = label.apply(items[i]);
        }
        return labels;
    }
}
