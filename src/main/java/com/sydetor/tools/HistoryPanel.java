/*
 * Shows a scrollable panel with two lists: the session's build transactions, with an undo or redo
 * button on the rows that allow it, and past prompts narrowed by the host's filter text, each
 * clickable to send again. Each frame, render recomputes the content height, feeds it to the
 * shared ScrollModel and draws rows from the scrolled offset inside a scissor rectangle, while
 * scroll only moves that model. onShow starts the session and resets scrolling to the top. Undo
 * and redo go to the session as commands; prompt clicks and the filter text go through the
 * PanelHost.
 */
package com.sydetor.tools;

import java.util.List;

final class HistoryPanel implements Panel {
    private static final float PADDING = 12f;
    private static final float ROW_HEIGHT = 24f;

    private final PanelHost owner;
    /**
     * Taken once when the panel is built; both the history list and the undo/redo commands use
     * this same session.
     */
    private final AgentSession session = Assistant.getSession();
    /**
     * Shared by render, which sets its sizes and steps it each frame, and scroll, which adds wheel
     * movement.
     */
    private final ScrollModel scroll = new ScrollModel(false);

    HistoryPanel(PanelHost owner) {
        this.owner = owner;
    }

    @Override
    public void onShow() {
        session.start();
        scroll.scrollToTop();
    }

    @Override
    public float measure(UiCanvas canvas, float width, float maxHeight) {
        // Fixed spacing of 10+30+28 plus 24 per row, capped at 268 and at maxHeight; for example,
        // 2 builds and 1 prompt give 6 rows, so 68+144=212.
        return Math.min(maxHeight, Math.min(268, 10 + 30 + rowCount() * ROW_HEIGHT + 28));
    }

    private int rowCount() {
        // Each list counts as at least one row because an empty list still draws a placeholder
        // line; three more rows are added as a fixed allowance.
        return Math.max(1, session.getHistory().size()) + Math.max(1, filteredPrompts().size()) + 3;
    }

    private List<String> filteredPrompts() {
        // The filter and each prompt go through the same normalizer, so matching is a substring
        // test on the normalized forms; a blank filter returns the whole list unfiltered.
        String filter = TextNormalizer.normalize(owner.getFilter());
        var recent = Assistant.getPromptHistory().getEntries();
        if (filter.isBlank()) return recent;
        return recent.stream().filter(p -> TextNormalizer.normalize(p).contains(filter)).toList();
    }

    @Override
    public void render(UiCanvas canvas, float left, float contentTop, float width, float height, float alpha) {
        var transactions = session.getHistory();
        var prompts = filteredPrompts();
        // Follows the layout below: each list takes at least one row, plus fixed spacing; for
        // example, 3 builds and no prompts give 30+72+10+18+24+40=194.
        float contentHeight = 30 + Math.max(1, transactions.size()) * ROW_HEIGHT + 10 + 18 + Math.max(1, prompts.size()) * ROW_HEIGHT + 40;
        // Sizes are set before step so that stepping this frame uses this frame's content and
        // viewport heights.
        scroll.setSizes(contentHeight, height);
        scroll.step(canvas.deltaSeconds, Assistant.getSettingsStore().getSettings().reduceMotion());
        // Every row position comes from this running y, which starts 10 below the top and moves up
        // by the scroll offset.
        float y = contentTop + 10 - scroll.offset();
        // Clips all drawing to the panel area; the matching disableScissor is the last step of
        // render.
        canvas.graphics.enableScissor(Math.round(left), Math.round(contentTop),
                Math.round(left + width), Math.round(contentTop + height));

        Widgets.drawCaption(canvas, Messages.translate("history.builds"), left + PADDING, y, alpha);
        y += 16;
        if (transactions.isEmpty()) {
            canvas.drawUiText(Messages.translate("history.builds.empty"), left + PADDING + 2, y + 7,
                    UiTheme.withAlpha(UiTheme.HINT_TEXT, alpha));
            y += ROW_HEIGHT;
        }
        // Index 0 is the next undo; the first undone entry is the next redo.
        int redoIndex = -1;
        // redoIndex stays -1 when nothing is undone, so then no row offers redo.
        for (int i = 0; i < transactions.size(); i++) {
            if (transactions.get(i).undone()) { redoIndex = i; break; }
        }
        for (int i = 0; i < transactions.size(); i++) {
            UndoHistory.TransactionSummary tx = transactions.get(i);
            float rowY = y;
            // Rows lying wholly above or below the visible area are skipped, so a hidden row's
            // button takes no click.
            if (rowY + ROW_HEIGHT <= contentTop || rowY >= contentTop + height) { y += ROW_HEIGHT; continue; }
            // The hover key uses the transaction id, so a row's hover fade follows its transaction
            // rather than its position.
            float hover = canvas.updateHover("build:" + tx.id(), left + 6, rowY, width - PADDING, 22);
            if (hover > 0.01f) Shapes.fillRoundedRect(canvas.graphics, left + 6, rowY, width - PADDING, 22, 8, UiTheme.withAlpha(0x12FFFFFF, alpha * hover));
            Shapes.fillRoundedRect(canvas.graphics, left + PADDING + 2, rowY + 9, 5, 5, 2.5f,
                    UiTheme.withAlpha(tx.undone() ? 0x66FFFFFF : UiTheme.ACCENT_TEAL, alpha));
            String blockCount = formatBlockCount(tx.snapshotCount());
            float countWidth = canvas.uiWidth(blockCount);

            // Undo appears only on row 0 while it is not undone, and redo only on the first undone
            // row, so one row never gets both.
            boolean canUndo = i == 0 && !tx.undone();
            boolean canRedo = i == redoIndex;
            // The width is measured for every row but is used only when canUndo or canRedo holds.
            float actionWidth = Widgets.minButtonWidth(canvas, canUndo ? Messages.translate("button.undo") : Messages.translate("button.redo"));
            float wantedAction = 6 + actionWidth;
            // Takes away both paddings, 18 for the dot indent, the count text, one more gap and
            // any button; for example, width 300 with count width 50 and no button gives
            // 300-24-18-50-12=196, and ellipsize never gets less than 40.
            float labelWidth = width - PADDING * 2 - 18 - countWidth - PADDING - (canUndo || canRedo ? wantedAction : 0);
            canvas.drawUiText(canvas.ellipsize(tx.label(), Math.max(40, labelWidth), UiCanvas.TextFont.UI),
                    left + PADDING + 16, rowY + 7, UiTheme.withAlpha(tx.undone() ? UiTheme.HINT_TEXT : UiTheme.TEXT, alpha));
            // Right-aligns the block count just left of the button, with an extra 6 gap when a
            // button is shown.
            canvas.drawUiText(blockCount, left + width - PADDING - (canUndo || canRedo ? wantedAction : 0) - countWidth - (canUndo || canRedo ? 6 : 0),
                    rowY + 7, UiTheme.withAlpha(0x66FFFFFF, alpha));
            if (canUndo) Widgets.drawHighlightButton(canvas, "h-undo",
                        left + width - PADDING - actionWidth, rowY + 2, actionWidth, 18,
                        Messages.translate("button.undo"), false, alpha, () -> session.submit("/undo"));
            else if (canRedo) Widgets.drawHighlightButton(canvas, "h-redo",
                        left + width - PADDING - actionWidth, rowY + 2, actionWidth, 18,
                        Messages.translate("button.redo"), false, alpha, () -> session.submit("/redo"));
            y += ROW_HEIGHT;
        }

        y += 10;
        Widgets.drawCaption(canvas, Messages.translate("history.prompts"), left + PADDING, y, alpha);
        y += 16;
        if (prompts.isEmpty()) {
            // The empty message tells apart no prompts at all from an active filter that matches
            // nothing.
            canvas.drawUiText(owner.getFilter().isBlank() ? Messages.translate("history.prompts.empty") : Messages.translate("history.prompts.noMatch"),
                    left + PADDING + 2, y + 7, UiTheme.withAlpha(UiTheme.HINT_TEXT, alpha));
            y += ROW_HEIGHT;
        }
        for (int i = 0; i < prompts.size(); i++) {
            String prompt = prompts.get(i);
            float rowY = y;
            // Rows lying wholly above or below the visible area are skipped, so a click near the
            // panel never sends a prompt that is not shown.
            if (rowY + ROW_HEIGHT <= contentTop || rowY >= contentTop + height) { y += ROW_HEIGHT; continue; }
            // Prompts are plain strings, so the hover key uses the list index.
            float hover = canvas.updateHover("prompt:" + i, left + 6, rowY, width - PADDING, 22);
            if (hover > 0.01f) Shapes.fillRoundedRect(canvas.graphics, left + 6, rowY, width - PADDING, 22, 8, UiTheme.withAlpha(0x16FFFFFF, alpha * hover));
            IconRenderer.draw(canvas.graphics, IconRenderer.IconType.CHEVRON, left + PADDING + 2, rowY + 6, 10, UiTheme.withAlpha(0x66FFFFFF, alpha));
            canvas.drawUiText(canvas.ellipsize(prompt, width - PADDING * 2 - 22, UiCanvas.TextFont.UI),
                    left + PADDING + 18, rowY + 7,
                    UiTheme.withAlpha(UiTheme.blendColors(UiTheme.HINT_TEXT, UiTheme.TEXT, hover), alpha));
            // The lambda captures this row's prompt text, so a click sends exactly what the row
            // shows, through the host.
            canvas.addClickRegion(left + 6, rowY, width - PADDING, 22, () -> owner.submit(prompt));
            y += ROW_HEIGHT;
        }
        // The clear button is offered only when history exists, no filter is active, and the space
        // below the last row is still inside the visible height.
        if (!Assistant.getPromptHistory().getEntries().isEmpty() && owner.getFilter().isBlank()
                && y + 6 < contentTop + height) {
            y += 6;
            String label = Messages.translate("history.prompts.clear");
            Widgets.drawHighlightButton(canvas, "clear-prompts", left + PADDING, y,
                    Widgets.minButtonWidth(canvas, label) + 12, 18, label, false, alpha,
                    () -> Assistant.getPromptHistory().clear());
        }
        canvas.graphics.disableScissor();
    }

    private static String formatBlockCount(int changes) {
        return Messages.translatePlural("count.blocks", changes);
    }

    @Override
    public boolean scroll(double amount) {
        // The wheel amount is negated and scaled by 30, so an amount of 1 moves the offset by -30;
        // returning true marks the wheel event as handled.
        scroll.scrollBy((float) -amount * 30);
        return true;
    }
}
