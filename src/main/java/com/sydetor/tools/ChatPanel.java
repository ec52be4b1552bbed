/*
 * Lays out and draws the chat transcript for a Minecraft-font panel. measure and render both read
 * the conversation revision and messages, then call updateRows, which fills the shared rows list,
 * contentHeight and a per-message row cache. As a result, sizing and drawing use one layout. An
 * empty transcript switches to a welcome layout with rotating idea buttons instead of rows. When
 * nothing is streaming and the last message is a successful RESULT that changed something, that
 * row gets undo/redo buttons and follow-up chips appear below it. Clicks on the undo/redo buttons
 * submit agent commands, and clicks on idea buttons or chips fill the host's prompt.
 */
package com.sydetor.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Util;

// The conversation transcript: role-styled message rows cached per revision, wheel/key scrolling,
// the account/status banner, the welcome screen with idea buttons, and the result row with
// undo/redo and follow-up suggestions -- all drawn into a UiCanvas each frame.
final class ChatPanel implements Panel {

    private static final float PADDING = 12f;
    private static final float LINE_HEIGHT = 12f;
    private static final float MIN_HEIGHT = 124f;
    private static final float RESULT_BAR_HEIGHT = 26f;
    private static final float STATUS_TOP = 50f;
    /**
     * Both sessions are fetched from Assistant once, when the panel is built, and kept for its
     * lifetime.
     */
    private final ChatSession conversation = Assistant.getChatSink();
    private final AgentSession commands = Assistant.getSession();
    private final PanelHost host;

    private final ScrollModel scroll = new ScrollModel(true);
    /**
     * Reference point for the welcome screen's staggered fade-ins, so they replay each time a new
     * panel is created.
     */
    private final long startTime = Util.getMillis();
    /**
     * Id of the newest message at construction; messages at or below it are drawn without the
     * slide-in animation.
     */
    private final long lastId;

    private List<Row> rows = List.of();
    /**
     * The -1 revision and -1 width guarantee that the first updateRows call lays everything out.
     */
    private long cachedRevision = -1;
    private float cachedWidth = -1;
    private boolean cachedToolDetails = true;
    /**
     * Sum of all row heights from the last updateRows; zero-height collapsed tool rows add
     * nothing.
     */
    private float contentHeight;
    private Map<ChatSession.MessageView, Row> rowCache = new HashMap<>();

    ChatPanel(PanelHost host) {
        this.host = host;
        List<ChatSession.MessageView> msgs = conversation.getMessages();
        // An empty transcript gives -1, so every message that arrives later animates in.
        this.lastId = msgs.isEmpty() ? -1 : msgs.get(msgs.size() - 1).id();
    }

    @Override
    public float measure(UiCanvas canvas, float panelWidth, float maxHeight) {
        long revision = conversation.getRevision();
        List<ChatSession.MessageView> msgs = conversation.getMessages();
        ClaudeMenu.Banner status = accountStatus();
        float statusH = status.hasContent() ? measureStatusHeight(canvas, panelWidth, status) : 0f;
        // The welcome layout is at least MIN_HEIGHT tall; with a banner it needs STATUS_TOP +
        // banner + 10, e.g. a 30 px banner gives 90, so 124 still wins. Either value is capped at
        // maxHeight.
        if (msgs.isEmpty()) return Math.min(Math.max(MIN_HEIGHT, statusH > 0 ? STATUS_TOP + statusH + 10f : 0f), maxHeight);
        // Text width leaves PADDING on both sides plus 6 px, e.g. a 300 px panel wraps text at 270
        // px. It must match the width render passes, or the cache is rebuilt every frame.
        updateRows(canvas.font, msgs, revision, panelWidth - PADDING * 2 - 6f);
        // Height is the laid-out rows plus the optional result bar, padding and the pinned banner,
        // capped at maxHeight.
        return Math.min(maxHeight, contentHeight + resultBarHeight(msgs) + PADDING + 2f + statusH);
    }

    // Current account/connection banner.
    private static ClaudeMenu.Banner accountStatus() {
        return ClaudeMenu.buildBanner(Assistant.getClaudeLookup().getCached(), Assistant.getLogin().getStatus());
    }

    @Override
    public void render(UiCanvas canvas, float x, float y, float width, float height, float alpha) {
        long revision = conversation.getRevision();
        List<ChatSession.MessageView> msgs = conversation.getMessages();
        if (msgs.isEmpty()) {
            renderWelcome(canvas, x, y, width, height, alpha);
            return;
        }
        // Pinned account/status block at the bottom of the chat viewport.
        ClaudeMenu.Banner status = accountStatus();
        if (status.hasContent()) {
            float statusH = measureStatusHeight(canvas, width, status);
            // The banner sits flush at the bottom, and the viewport shrinks by its height so rows
            // never scroll under it.
            drawStatus(canvas, x + width / 2f, width, y + height - statusH + 2f, alpha, status);
            height -= statusH;
        }
        updateRows(canvas.font, msgs, revision, width - PADDING * 2 - 6f);
        float resultBar = resultBarHeight(msgs);
        // Scrollable height covers the rows plus the result bar that holds the follow-up chips.
        float totalHeight = contentHeight + resultBar + PADDING - 4f;
        scroll.setSizes(totalHeight, height);
        scroll.step(canvas.deltaSeconds, Assistant.getSettingsStore().getSettings().reduceMotion());
        // Rows start 4 px below the top edge, shifted up by the current scroll offset.
        float rowY = y + 4f - scroll.offset();

        int resultIndex = -1;
        // Keeps the index of the last RESULT row only, so older results never show undo/redo.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).message().role() == ChatSession.Role.RESULT) resultIndex = i;

        // Clips all row drawing to the viewport, whose height already excludes the banner.
        canvas.graphics.enableScissor(Math.round(x), Math.round(y), Math.round(x + width), Math.round(y + height));
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            // Collapsed and off-screen rows are skipped, but rowY still advances so later rows
            // keep their positions.
            if (row.height() <= 0 || rowY + row.height() < y || rowY > y + height) { rowY += row.height(); continue; }
            // Rows fade out over 22 px near either edge; a row whose bottom is 13 px below the top
            // edge gets (13 - 2) / 22 = 0.5.
            float fadeTop = Math.max(0, Math.min(1, (rowY + row.height() - y - 2f) / 22f));
            float fadeBot = Math.max(0, Math.min(1, (y + height - rowY - 2f) / 22f));
            // Older messages start the animation at 1 and stay put; newer ones start at 0 and are
            // drawn up to 6 px lower, faded, until the value reaches 1.
            float intro = canvas.animator.animate("line:" + row.message().id(), row.message().id() <= lastId ? 1f : 0f, 1f, false);
            renderRow(canvas, row, x, rowY + (1f - intro) * 6f, width, alpha * intro * Math.min(fadeTop, fadeBot), i == resultIndex);
            rowY += row.height();
        }
        // The chips go directly under the last row. A nonzero result bar means the last message is
        // a RESULT, so resultIndex is set.
        if (resultBar > 0 && resultIndex >= 0) renderFollowUps(canvas, x, rowY + 2f, width, alpha);
        canvas.graphics.disableScissor();
    }

    @Override
    public boolean scroll(double delta) { scroll.scrollBy(-(float) delta * 28f); return true; }

    // PageUp and PageDown (75, 78) page the transcript up and down.
    @Override
    public boolean handleKey(int key) {
        if (key == 75) { scroll.scrollBy(-90f); return true; }
        if (key == 78) { scroll.scrollBy(90f); return true; }
        return false;
    }

    // Welcome state: icon, heading + subtitle, account status, idea buttons and a hint line, each
    // fading/sliding in with a staggered delay; idea buttons that don't fit the width are dropped
    // from the end.
    private void renderWelcome(UiCanvas canvas, float x, float y, float width, float height, float alpha) {
        // Elapsed time gates the four steps at 0, 70, 140 and 220 ms, each easing from 0 to 1 once
        // its threshold passes.
        long elapsed = Util.getMillis() - startTime;
        float cx = x + width / 2f;

        float iconA = canvas.animator.animate("welcome:0", 0f, elapsed > 0 ? 1f : 0f, false);
        float titleA = canvas.animator.animate("welcome:1", 0f, elapsed > 70 ? 1f : 0f, false);
        float ideaA = canvas.animator.animate("welcome:2", 0f, elapsed > 140 ? 1f : 0f, false);
        float hintA = canvas.animator.animate("welcome:3", 0f, elapsed > 220 ? 1f : 0f, false);

        float iconSize = 22f;
        // Centers the icon using its pixel-snapped size so it lands on whole pixels.
        GlowRenderer.drawGlow(canvas.graphics, cx - GlowRenderer.snapToPixel(iconSize) / 2f, y + 6f + (1f - iconA) * 5f, iconSize, alpha * iconA);

        // A pending account/status banner replaces the welcome content.
        ClaudeMenu.Banner status = accountStatus();
        if (status.hasContent()) {
            drawAccountStatus(canvas, cx, y + 33f + (1f - titleA) * 5f, alpha * titleA);
            drawStatus(canvas, cx, width, y + 50f + (1f - ideaA) * 5f, alpha * ideaA, status);
            return;
        }
        String title = Messages.translate("welcome.title");
        canvas.drawBoldText(title, cx - canvas.boldWidth(title) / 2f, y + 33f + (1f - titleA) * 5f, UiTheme.withAlpha(UiTheme.TEXT, alpha * titleA));
        String sub = Messages.translate("welcome.sub");
        canvas.drawUiText(sub, cx - canvas.uiWidth(sub) / 2f, y + 47f + (1f - titleA) * 5f, UiTheme.withAlpha(UiTheme.HINT_TEXT, alpha * titleA));

        drawAccountStatus(canvas, cx, y + 61f + (1f - titleA) * 5f, alpha * titleA);

        List<Template> ideas = new ArrayList<>(pickIdeas());
        // Starting at -6 cancels the gap after the last button, e.g. widths 60, 80 and 70 give -6
        // + 66 + 86 + 76 = 222.
        float rowWidth = -6f;
        for (Template t : ideas) rowWidth += Widgets.buttonWidth(canvas, t.getTitle()) + 6f;
        // Buttons are dropped from the end until the row fits inside the padding, but at least one
        // always stays.
        while (rowWidth > width - PADDING * 2 && ideas.size() > 1) {
            ideas.remove(ideas.size() - 1);
            rowWidth = -6f;
            for (Template t : ideas) rowWidth += Widgets.buttonWidth(canvas, t.getTitle()) + 6f;
        }
        float bx = cx - rowWidth / 2f;
        float by = y + 80f + (1f - ideaA) * 5f;
        for (Template t : ideas) {
            // drawButton returns the drawn width, which advances the next button's position.
            float w = Widgets.drawButton(canvas, "idea:" + t.getSlug(), bx, by, t.getTitle(), false, alpha * ideaA, () -> host.fillPrompt(t.getPrompt()));
            bx += w + 6f;
        }

        String hint = Messages.translate("welcome.hint");
        canvas.drawUiText(hint, cx - canvas.uiWidth(hint) / 2f, y + 106f + (1f - hintA) * 4f, UiTheme.withAlpha(0x66FFFFFF, alpha * hintA));
    }

    // Account row: a colored status dot followed by the status line.
    private static void drawAccountStatus(UiCanvas canvas, float cx, float y, float alpha) {
        ClaudeAuth.AuthInfo info = Assistant.getClaudeLookup().getCached();
        String text = AccountMessages.statusLine(info);
        boolean paid = AccountMessages.isPaidPlan(info);
        // A missing lookup result counts as muted, as does an UNKNOWN state. Otherwise the dot is
        // teal for a paid plan and amber for anything else.
        boolean muted = info == null || info.state() == ClaudeAuth.AuthState.UNKNOWN;
        int dot = paid ? UiTheme.ACCENT_TEAL : muted ? 0x66FFFFFF : UiTheme.ACCENT_AMBER;
        // The 11 px covers the 5 px dot and its gap, so dot and text together are centered on cx.
        float w = canvas.uiWidth(text) + 11f;
        float startX = cx - w / 2f;
        Shapes.fillRoundedRect(canvas.graphics, startX, y + 3.5f, 5f, 5f, 2.5f, UiTheme.withAlpha(dot, alpha));
        canvas.drawUiText(text, startX + 11f, y, UiTheme.withAlpha(paid ? UiTheme.HINT_TEXT : muted ? 0x66FFFFFF : UiTheme.ACCENT_AMBER, alpha));
    }

    private static float measureStatusHeight(UiCanvas canvas, float width, ClaudeMenu.Banner status) {
        // Must use the same wrap width as drawStatus, capped at 330 px, or the measured and drawn
        // heights disagree.
        float wrap = Math.min(width - PADDING * 2, 330f);
        float h = 0;
        // Each non-null text adds wrapped lines × 12 + 3, e.g. a 2-line title and 1-line detail
        // give 27 + 15 = 42.
        for (String text : new String[]{ status.title(), status.detail() }) if (text != null) h += canvas.font.split(UiTheme.uiText(text), (int) wrap).size() * LINE_HEIGHT + 3f;
        // The action row adds RESULT_BAR_HEIGHT + 2 (28 px), enough for 19 px buttons placed 3 px
        // below the text.
        return h + (status.actions().isEmpty() ? 0 : RESULT_BAR_HEIGHT + 2f);
    }

    // Centered, wrapped title and message lines followed by a row of action buttons; sign-in and
    // install are highlighted.
    private static void drawStatus(UiCanvas canvas, float cx, float width, float y, float alpha, ClaudeMenu.Banner status) {
        float wrap = Math.min(width - PADDING * 2, 330f);
        float sy = y;
        for (String text : new String[]{ status.title(), status.detail() }) {
            if (text == null) continue;
            // The detail line is muted; the title turns amber when the banner reports a bad state.
            int color = text == status.detail() ? 0x66FFFFFF : status.bad() ? UiTheme.ACCENT_AMBER : UiTheme.HINT_TEXT;
            for (FormattedCharSequence line : canvas.font.split(UiTheme.uiText(text), (int) wrap)) {
                canvas.drawSequence(line, cx - canvas.font.width(line) / 2f, sy, UiTheme.withAlpha(color, alpha));
                sy += LINE_HEIGHT;
            }
            sy += 3f;
        }
        List<ClaudeMenu.Action> actions = status.actions();
        if (actions.isEmpty()) return;
        String[] labels = new String[actions.size()];
        float total = -6f;
        for (int i = 0; i < labels.length; i++) {
            labels[i] = claudeLabel(actions.get(i));
            // Each button counts its minimum width plus 12 px padding and a 6 px gap; starting at
            // -6 removes the trailing gap so the row centers exactly.
            total += Widgets.minButtonWidth(canvas, labels[i]) + 12f + 6f;
        }
        float bx = cx - total / 2f;
        for (int i = 0; i < labels.length; i++) {
            ClaudeMenu.Action action = actions.get(i);
            // Must repeat the width formula from the measuring loop above, or the centered row
            // drifts.
            float w = Widgets.minButtonWidth(canvas, labels[i]) + 12f;
            Widgets.drawButtonFrame(canvas, "claude:" + action, bx, sy + 3f, w, 19f, labels[i],
                    action == ClaudeMenu.Action.SIGN_IN || action == ClaudeMenu.Action.HOW_TO_INSTALL, alpha,
                    () -> Assistant.handleAction(action));
            bx += w + 6f;
        }
    }

    // Action -> translated button label for the chat banner; an exhaustive switch so a new Action
    // fails to compile here.
    static String claudeLabel(ClaudeMenu.Action action) {
        return switch (action) {
            case ClaudeMenu.Action.SIGN_IN -> Messages.translate("claude.signin.button");
            case ClaudeMenu.Action.CANCEL -> Messages.translate("claude.signin.cancel");
            case ClaudeMenu.Action.REOPEN_PAGE -> Messages.translate("claude.signin.reopen");
            case ClaudeMenu.Action.HOW_TO_INSTALL -> Messages.translate("claude.install.how");
            case ClaudeMenu.Action.MY_ACCOUNT -> Messages.translate("claude.account.open");
        };
    }

    /**
     * Maps the same actions to the settings screen's label keys.
     */
    static String settingsLabel(ClaudeMenu.Action action) {
        return switch (action) {
            case SIGN_IN -> Messages.translate("settings.account.act.signIn");
            case CANCEL -> Messages.translate("settings.account.act.cancel");
            case REOPEN_PAGE -> Messages.translate("settings.account.act.reopen");
            case HOW_TO_INSTALL -> Messages.translate("settings.account.act.install");
            case MY_ACCOUNT -> Messages.translate("settings.account.act.mine");
        };
    }

    private static List<Template> pickIdeas() {
        List<Template> all = TemplateCatalog.all();
        // The start index moves once per hour (3,600,000 ms), and ideas are taken at a stride of
        // 7, e.g. 10 templates with start 4 give indices 4, 1 and 8.
        int start = (int) ((System.currentTimeMillis() / 3_600_000) % all.size());
        List<Template> out = new ArrayList<>(3);
        for (int i = 0; i < 3; i++) out.add(all.get((start + i * 7) % all.size()));
        return out;
    }

    private float resultBarHeight(List<ChatSession.MessageView> msgs) {
        return hasResultBar(msgs) ? RESULT_BAR_HEIGHT : 0;
    }

    private boolean hasResultBar(List<ChatSession.MessageView> msgs) {
        // No bar while a reply streams. The last message must be a successful RESULT that changed
        // at least one thing, which matches the showButtons test in renderRow.
        if (conversation.isStreaming() || msgs.isEmpty()) return false;
        ChatSession.MessageView last = msgs.get(msgs.size() - 1);
        return last.role() == ChatSession.Role.RESULT && last.ok() && last.changed() > 0;
    }

    // The revision is read before the messages, so it is never newer than the rows laid out here.
    private void updateRows(Font font, List<ChatSession.MessageView> msgs, long revision, float textWidth) {
        boolean toolDetails = Assistant.getSettingsStore().getSettings().isToolDetails();
        // A revision change alone keeps the per-message cache, so only messages not already in it
        // are laid out again; a width change of half a pixel or more, or a tool-details flip, discards
        // every cached row.
        if (revision == cachedRevision && Math.abs(textWidth - cachedWidth) < 0.5f && toolDetails == cachedToolDetails) return;
        if (Math.abs(textWidth - cachedWidth) >= 0.5f || toolDetails != cachedToolDetails) rowCache = new HashMap<>();
        cachedRevision = revision;
        cachedWidth = textWidth;
        cachedToolDetails = toolDetails;

        List<Row> built = new ArrayList<>(msgs.size());
        // Only entries for current messages carry over, so removed messages drop out of the cache.
        Map<ChatSession.MessageView, Row> nextCache = new HashMap<>();
        float total = 0;
        for (ChatSession.MessageView message : msgs) {
            Row row = rowCache.get(message);
            // Cached rows are reused as-is; only messages not found in the cache are wrapped
            // again.
            if (row == null) row = layoutRow(font, message, textWidth, toolDetails);
            nextCache.put(message, row);
            built.add(row);
            total += row.height();
        }
        rowCache = nextCache;
        rows = built;
        contentHeight = total;
    }

    private static Row layoutRow(Font font, ChatSession.MessageView message, float textWidth, boolean toolDetails) {
        switch (message.role()) {
            case USER -> {
                // User bubbles wrap at 80% of the text width minus 16, e.g. 270 becomes 200 px.
                // The widest line sets the bubble width and each line adds 12 px, plus 12 px of
                // padding.
                List<FormattedCharSequence> lines = font.split(UiTheme.uiText(message.text()), (int) (textWidth * 0.8f - 16f));
                float w = 0;
                for (FormattedCharSequence line : lines) w = Math.max(w, font.width(line));
                return new Row(message, lines, lines.size() * LINE_HEIGHT + 10f + 2f, w);
            }
            case ASSISTANT, SYSTEM -> {
                String text = message.role() == ChatSession.Role.ASSISTANT ? MarkdownStripper.strip(message.text()) : message.text();
                List<FormattedCharSequence> lines = font.split(UiTheme.uiText(text), (int) textWidth);
                // Forced to at least one line, so an empty message still takes 18 px.
                return new Row(message, lines, Math.max(1, lines.size()) * LINE_HEIGHT + 6f, 0);
            }
            case TOOL -> {
                // With tool details off, a finished tool call collapses to zero height and is skipped
                // when drawing.
                boolean quiet = !toolDetails && !message.streaming();
                return new Row(message, List.of(), quiet ? 0f : 17f, 0);
            }
            default -> {
                // RESULT rows and any other role get a fixed 24 px.
                return new Row(message, List.of(), 24f, 0);
            }
        }
    }

    private void renderRow(UiCanvas canvas, Row row, float x, float y, float width, float alpha, boolean isLastResult) {
        ChatSession.MessageView message = row.message();
        Font font = canvas.font;
        switch (message.role()) {
            case USER -> {
                // The bubble is the widest line plus 9 px on each side, right-aligned against the
                // padding.
                float bw = row.width() + 18f;
                float bx = x + width - PADDING - bw;
                Shapes.fillRoundedRectGradient(canvas.graphics, bx, y + 2f, bw, row.height() - 4f, 9f,
                        UiTheme.withAlpha(0x5249C5A4, alpha), UiTheme.withAlpha(0x3319C48A, alpha));
                for (int i = 0; i < row.lines().size(); i++) {
                    canvas.drawSequence(row.lines().get(i), bx + 9f, y + 7f + i * LINE_HEIGHT, UiTheme.withAlpha(UiTheme.TEXT, alpha));
                }
            }
            case ASSISTANT -> {
                for (int i = 0; i < row.lines().size(); i++) {
                    canvas.drawSequence(row.lines().get(i), x + PADDING + 4f, y + 3f + i * LINE_HEIGHT, UiTheme.withAlpha(UiTheme.TEXT, alpha));
                }
            }
            case SYSTEM -> {
                for (int i = 0; i < row.lines().size(); i++) {
                    canvas.drawSequence(row.lines().get(i), x + PADDING + 4f, y + 3f + i * LINE_HEIGHT, UiTheme.withAlpha(UiTheme.HINT_TEXT, alpha));
                }
            }
            case TOOL -> {
                int dot = message.streaming() ? UiTheme.ACCENT_AMBER : message.ok() ? UiTheme.ACCENT_TEAL : UiTheme.ALERT_RED;
                // A streaming call pulses its dot's alpha between 0 and 1 with a period of about
                // 1,068 ms (2π × 170).
                float pulse = message.streaming() ? 0.5f + 0.5f * (float) Math.sin(canvas.nowMillis / 170.0) : 1f;
                Shapes.fillRoundedRect(canvas.graphics, x + PADDING + 5f, y + 6.5f, 5f, 5f, 2.5f, UiTheme.withAlpha(dot, alpha * pulse));
                String label = ToolNames.describeTool(message.text());
                canvas.drawUiText(label, x + PADDING + 18f, y + 4f, UiTheme.withAlpha(UiTheme.HINT_TEXT, alpha));
                // Nothing is shown while streaming. On success the changed-block summary is shown;
                // on failure the raw result is drawn in red.
                String status = message.streaming() ? "" : message.ok() ? ToolNames.describeChangedBlocks(message.result()) : message.result();
                if (!status.isEmpty()) {
                    float sx = x + PADDING + 18f + canvas.uiWidth(label) + 8f;
                    float maxW = x + width - PADDING - sx;
                    // The status is drawn only if more than 40 px remain after the label,
                    // ellipsized to fit.
                    if (maxW > 40f) canvas.drawMonoText(canvas.ellipsize(status, maxW, UiCanvas.TextFont.MONO),
                            sx, y + 4.5f, UiTheme.withAlpha(message.ok() ? 0x66FFFFFF : UiTheme.ALERT_RED, alpha));
                }
            }
            case RESULT -> {
                int accent = message.ok() ? UiTheme.ACCENT_TEAL : UiTheme.ALERT_RED;
                Shapes.fillRoundedRect(canvas.graphics, x + PADDING + 5f, y + 9.5f, 5f, 5f, 2.5f, UiTheme.withAlpha(accent, alpha));
                boolean showButtons = isLastResult && message.ok() && message.changed() > 0;
                String undoText = Messages.translate("button.undo");
                String redoText = Messages.translate("button.redo");
                float undoW = Widgets.minButtonWidth(canvas, undoText);
                float redoW = Widgets.minButtonWidth(canvas, redoText);
                float buttonsW = undoW + redoW + 6f;
                // Title space reserves room for both buttons and a 6 px gap when they show, but
                // never drops below 60 px.
                float textMax = Math.max(60f, width - PADDING * 2 - 18f - (showButtons ? buttonsW + 6f : 0f));
                canvas.drawBoldText(canvas.ellipsize(message.text(), textMax, UiCanvas.TextFont.BOLD),
                        x + PADDING + 18f, y + 7.5f, UiTheme.withAlpha(message.ok() ? UiTheme.TEXT : UiTheme.ALERT_RED, alpha));
                if (showButtons) {
                    float bx = x + width - PADDING - buttonsW;
                    // Undo and redo go to the agent session as the same slash commands a user
                    // could type.
                    Widgets.drawButtonFrame(canvas, "undo", bx, y + 3f, undoW, 18f, undoText, false, alpha, () -> commands.submit("/undo"));
                    Widgets.drawButtonFrame(canvas, "redo", bx + undoW + 6f, y + 3f, redoW, 18f, redoText, false, alpha, () -> commands.submit("/redo"));
                }
            }
            default -> { }
        }
    }

    private void renderFollowUps(UiCanvas canvas, float x, float y, float width, float alpha) {
        String prompt = "";
        List<ChatSession.MessageView> msgs = conversation.getMessages();
        // Suggestions are based on the most recent user message, or an empty prompt if there is
        // none.
        for (int i = msgs.size() - 1; i >= 0; i--) if (msgs.get(i).role() == ChatSession.Role.USER) { prompt = msgs.get(i).text(); break; }
        int seq = (int) conversation.getResultSeq();
        // Keying the fade on the result sequence replays the chip animation for each new result.
        float a = canvas.animator.animate("follow:" + seq, 0f, 1f, false);
        float bx = x + PADDING + 4f;
        for (FollowUpSuggester.FollowUp chip : FollowUpSuggester.suggest(prompt, seq)) {
            float w = Widgets.buttonWidth(canvas, chip.label());
            // Chips stop at the first one that overflows; later chips are not drawn even if they
            // are narrower.
            if (bx + w > x + width - PADDING) break;
            Widgets.drawButtonFrame(canvas, "follow:" + chip.label(), bx, y + (1f - a) * 4f, w, Widgets.ITEM_HEIGHT, chip.label(), false, alpha * a, () -> host.fillPrompt(chip.prompt()));
            bx += w + 6f;
        }
    }

    /**
     * height is the full row height including padding; width is only set for USER rows, where it
     * sizes the bubble, and is 0 otherwise.
     */
    record Row(ChatSession.MessageView message, List<FormattedCharSequence> lines, float height, float width) { }
}
