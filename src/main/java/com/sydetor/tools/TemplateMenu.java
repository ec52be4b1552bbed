package com.sydetor.tools;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Util;

/**
 * Template picker panel. The host's text filters the list; choosing a
 * template fills in its prompt.
 *
 * <p>A scrolling strip of category tabs sits above the templates, which
 * render as one- or two-column cards from a grid layout.
 */
final class TemplateMenu implements Panel {
    /**
     * Horizontal inset on each side; the content width is the panel width minus 24.
     */
    private static final float PADDING = 12.0F;
    private static final float ROW_HEIGHT = 38.0F;
    private static final float MARGIN = 8.0F;
    /** Tallest the panel gets. */
    private static final float MAX_HEIGHT = 286.0F;

    private final PanelHost host;
    private final ScrollModel templateScroll = new ScrollModel(false);
    private final ScrollModel categoryScroll = new ScrollModel(false);
    private int mouseX;
    private int mouseY;
    private float stripTop;
    private float listWidth;
    /** Creation time; the card reveal is staggered from it (see {@link #render}). */
    private final long openedAt = Util.getMillis();
    private TemplateCategory selectedCategory;
    private int selectedIndex;
    private boolean keyboardActive;

    /** Filter last seen at render time; resets the selection when it changes. */
    private String lastQuery = "";
    /** Columns of the last render; used when moving by keyboard. */
    private int columns = 2;
    /** List height from the last render; used when scrolling by keyboard. */
    private float listHeight = 200.0F;

    TemplateMenu(PanelHost host) {
        this.host = host;
    }

    @Override
    public float measure(UiCanvas canvas, float width, float maxHeight) {
        return Math.min(MAX_HEIGHT, maxHeight);
    }

    @Override
    public void onShow() {
        selectedIndex = 0;
        keyboardActive = false;
    }

    /** The templates the panel currently shows: search filter + category. */
    private List<Template> visibleTemplates() {
        List<Template> visible = new ArrayList<>();
        for (Template template : TemplateCatalog.search(host.getFilter())) {
            if (selectedCategory == null || template.getCategory() == selectedCategory) {
                visible.add(template);
            }
        }
        return visible;
    }

    /** Fill the filter with the highlighted suggestion; true if one was chosen. */
    boolean applySelection() {
        List<Template> visible = visibleTemplates();
        if (visible.isEmpty()) {
            return false;
        }
        // With an empty filter and no key navigation, nothing is shown as highlighted, so nothing
        // is applied.
        if (!keyboardActive && host.getFilter().isBlank()) {
            return false;
        }
        host.fillPrompt(visible.get(Math.min(selectedIndex, visible.size() - 1)).getPrompt());
        return true;
    }

    @Override
    public void render(UiCanvas canvas, float x, float top, float width, float height, float openAmount) {
        String filter = host.getFilter();
        // A changed filter gives a new list, so the selection and scroll restart at the top.
        if (!filter.equals(lastQuery)) {
            lastQuery = filter;
            selectedIndex = 0;
            this.templateScroll.scrollToTop();
        }

        mouseX = canvas.mouseX;
        mouseY = canvas.mouseY;
        float contentWidth = width - PADDING * 2;

        // Category tabs in a horizontally scrolling strip; the selected
        // category stays highlighted.
        List<Object> categories = new ArrayList<>();
        // The first tab is the "all" entry, a String. It maps to a null category, meaning no
        // category filter.
        categories.add(Messages.translate("templates.all"));
        for (TemplateCategory category : TemplateCategory.values()) {
            categories.add(category);
        }
        // Each pill is followed by a 5-pixel gap. The trailing gap is removed so the strip width
        // is exact.
        float totalCategoryWidth = 0;
        for (Object category : categories) {
            totalCategoryWidth += Widgets.buttonWidth(canvas,
                    category instanceof String ? Messages.translate("templates.all") : ((TemplateCategory) category).getLabel()) + 5;
        }
        totalCategoryWidth -= 5;
        this.categoryScroll.setSizes(totalCategoryWidth, contentWidth);
        this.categoryScroll.step(canvas.deltaSeconds, Assistant.getSettingsStore().getSettings().reduceMotion());
        float categoryTop = top + MARGIN;
        // Records the tab strip's top for scroll, which uses it to tell the tab strip from
        // the list.
        this.stripTop = categoryTop;
        this.listWidth = contentWidth;
        float cursor = x + PADDING - this.categoryScroll.offset();
        // Clips the tab strip to the padded content area plus 4 pixels on each side and 2 above
        // and below the 17-pixel pills.
        canvas.graphics.enableScissor(Math.round(x + PADDING - 4),
                Math.round(categoryTop - 2),
                Math.round(x + width - PADDING + 4),
                Math.round(categoryTop + Widgets.ITEM_HEIGHT + 2));
        for (Object category : categories) {
            String label = category instanceof String
                    ? Messages.translate("templates.all") : ((TemplateCategory) category).getLabel();
            float pillWidth = Widgets.buttonWidth(canvas, label);
            // A null tab stands for "all". Reference equality with selectedCategory decides the
            // highlight.
            TemplateCategory tab = category instanceof String ? null : (TemplateCategory) category;
            // The tab's left edge is captured now, because cursor keeps moving before the click
            // runs.
            float tabLeft = cursor;
            Widgets.drawButtonFrame(canvas, "cat:" + label, cursor, categoryTop, pillWidth, Widgets.ITEM_HEIGHT, label, this.selectedCategory == tab, openAmount, () -> {
                this.selectedCategory = tab;
                this.selectedIndex = 0;
                this.templateScroll.scrollToTop();
                // Scroll the chosen tab into view.
                float tabOffset = tabLeft - (x + PADDING) + this.categoryScroll.offset();
                // Scrolls right by the overflow past the right edge (with a MARGIN of slack),
                // otherwise left by a non-positive amount that exposes the left edge.
                this.categoryScroll.scrollBy(tabOffset + pillWidth - this.categoryScroll.target() - contentWidth + MARGIN > 0
                        ? tabOffset + pillWidth - this.categoryScroll.target() - contentWidth + MARGIN
                        : Math.min(0, tabOffset - this.categoryScroll.target() - MARGIN));
            });
            cursor += pillWidth + 5;
        }
        canvas.graphics.disableScissor();

        // The list starts below the 17-pixel tab strip plus a 9-pixel gap.
        float listTop = categoryTop + Widgets.ITEM_HEIGHT + 9;
        float listHeight = top + height - listTop;
        // Stored for handleKey, which needs the visible height between renders.
        this.listHeight = listHeight;

        List<Template> visible = visibleTemplates();
        // Two columns only when the panel is at least 330 wide.
        this.columns = width >= 330 ? 2 : 1;
        GridLayout.GridResult grid = GridLayout.layout(visible.size(), contentWidth, this.columns, 8, ROW_HEIGHT);
        // Adds 10 pixels of slack below the last row.
        this.templateScroll.setSizes(grid.height() + 10, listHeight);
        this.templateScroll.step(canvas.deltaSeconds, Assistant.getSettingsStore().getSettings().reduceMotion());

        canvas.graphics.enableScissor(Math.round(x), Math.round(listTop), Math.round(x + width), Math.round(top + height));
        if (visible.isEmpty()) {
            String empty = filter.isBlank()
                    ? Messages.translate("templates.none")
                    : Messages.translate("templates.noneFor", filter.strip());
            canvas.drawUiText(empty, x + width / 2 - canvas.uiWidth(empty) / 2, listTop + 26, UiTheme.withAlpha(UiTheme.HINT_TEXT, openAmount));
        }

        // Cards reveal one after another from the panel's creation time,
        // the delay capped at the tenth card.
        long sinceOpen = Util.getMillis() - this.openedAt;
        for (int index = 0; index < visible.size(); index++) {
            Template template = visible.get(index);
            GridLayout.Cell cell = grid.cells().get(index);
            // Cells lying wholly above or below the visible area are skipped and not drawn.
            float cellTop = listTop + 2 - this.templateScroll.offset() + cell.y();
            if (cellTop + cell.height() < listTop || cellTop > top + height) {
                continue;
            }
            // Card n starts to reveal once 26*n ms have passed since opening, with n capped at 10
            // (e.g. the third card at 52 ms, every card from the tenth at 260 ms).
            float reveal = canvas.animator.animate("tpl:" + template.getSlug(), 0, sinceOpen > 26L * Math.min(index, 10) ? 1 : 0, false);
            // The category tag is shown only under "all", where the cards come from several
            // categories.
            String tag = this.selectedCategory == null ? template.getCategory().getLabel() : null;
            Widgets.drawListItem(canvas, "tpl:" + template.getSlug(), x + PADDING + cell.x(), cellTop + (1 - reveal) * 6,
                    cell.width(), cell.height(), template.getTitle(), template.getSubtitle(), tag,
                    (this.keyboardActive || !filter.isBlank()) && index == this.selectedIndex, openAmount * reveal,
                    () -> this.host.fillPrompt(template.getPrompt()));
        }
        canvas.graphics.disableScissor();
    }

    @Override
    public boolean scroll(double amount) {
        // The strip band is the 17-pixel tab row plus 4 pixels of tolerance above and below. The
        // tab strip scrolls 40 px per notch, the list 34.
        if (this.mouseY >= this.stripTop - 4 && this.mouseY <= this.stripTop + Widgets.ITEM_HEIGHT + 4) {
            this.categoryScroll.scrollBy((float) -amount * 40);
        } else {
            this.templateScroll.scrollBy((float) -amount * 34);
        }
        return true;
    }

    @Override
    public boolean handleKey(int keyCode) {
        List<Template> visible = visibleTemplates();
        if (visible.isEmpty()) {
            return false;
        }
        // Row stepping and scroll math follow the columns of the last render.
        int columns = this.columns;
        int step = 1;
        int before = this.selectedIndex;
        // 79/80 move by one card and need typed text or an active selection;
        // 81/82 move by a row.
        switch (keyCode) {
            case 79 -> {
                if (!this.keyboardActive && this.host.getFilter().isBlank()) {
                    return false;
                }
                this.selectedIndex = Math.min(visible.size() - 1, this.selectedIndex + step);
            }
            case 80 -> {
                if (!this.keyboardActive && this.host.getFilter().isBlank()) {
                    return false;
                }
                this.selectedIndex = Math.max(0, this.selectedIndex - step);
            }
            case 81 -> this.selectedIndex = Math.min(visible.size() - 1, this.selectedIndex + columns);
            case 82 -> this.selectedIndex = Math.max(0, this.selectedIndex - columns);
            default -> {
                return false;
            }
        }
        this.keyboardActive = true;
        if (this.selectedIndex != before) {
            // Row top in list coordinates: row index times the row height plus the 8-pixel gap.
            // E.g. index 5 with two columns is row 2, at 2 * 46 = 92.
            float rowTop = (this.selectedIndex / columns) * (ROW_HEIGHT + 8);
            float visibleHeight = this.listHeight;
            if (rowTop < this.templateScroll.target()) {
                this.templateScroll.scrollBy(rowTop - this.templateScroll.target());
            } else if (rowTop + ROW_HEIGHT + 6 > this.templateScroll.target() + visibleHeight) {
                this.templateScroll.scrollBy(rowTop + ROW_HEIGHT + 6 - this.templateScroll.target() - visibleHeight);
            }
        }
        return true;
    }

}
