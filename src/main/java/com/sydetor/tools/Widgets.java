/*
 * Immediate-mode drawing helpers for UI controls. Each call paints its control for the current
 * frame through Shapes on the canvas graphics, asks the canvas for hover and animated selection
 * amounts keyed by the control's id, and registers a click or scroll region for input. Ids must
 * stay stable across frames, because that per-control state is looked up by them. Prefixes such as
 * "seg:", "tog:" and "sl:" separate the animator keys of different widget kinds. fade scales the
 * alpha of every colour, so one value fades a whole control in or out.
 */
package com.sydetor.tools;

import java.util.function.DoubleConsumer;
import java.util.function.IntConsumer;

final class Widgets {
    /**
     * Height of a standard button row, which drawButton uses for its frame.
     */
    static final float ITEM_HEIGHT = 17.0F;

    private Widgets() {}

    /**
     * Upper-casing uses the current UI language's locale, so that language's case rules apply. The
     * colour is a translucent white scaled by fade.
     */
    static void drawCaption(UiCanvas canvas, String text, float x, float y, float fade) {
        canvas.drawBoldText(
            text.toUpperCase(Messages.getLanguage().toLocale()),
            x,
            y,
            UiTheme.withAlpha(0x66FFFFFF, fade)
        );
    }

    /**
     * Adds 18 px to the label width, 9 per side, so drawButton's centred text has equal margins.
     */
    static float buttonWidth(UiCanvas canvas, String label) {
        return canvas.uiWidth(label) + 18.0F;
    }

    /**
     * Returns the width it used, so callers can place buttons in a row by advancing x.
     */
    static float drawButton(UiCanvas canvas, String id, float x, float y, String text, boolean primary, float fade, Runnable onClick) {
        float width = buttonWidth(canvas, text);
        drawButtonFrame(canvas, id, x, y, width, ITEM_HEIGHT, text, primary, fade, onClick);
        return width;
    }

    static void drawButtonFrame(UiCanvas canvas, String id, float x, float y, float width, float height, String text, boolean primary, float fade, Runnable onClick) {
        float hoverProgress = canvas.updateHover(id, x, y, width, height);
        // emphasis animates toward 1 for a primary button and toward 0 otherwise, which lets a
        // button fade between styles when primary changes.
        float emphasis = canvas.animator.animate("sel:" + id, primary ? 1.0F : 0.0F, primary ? 1.0F : 0.0F, false);
        int baseFill = UiTheme.blendColors(0x14FFFFFF, 0x24FFFFFF, hoverProgress);
        int baseStroke = UiTheme.blendColors(0x1AFFFFFF, 0x33FFFFFF, hoverProgress);
        Shapes.fillRoundedRect(canvas.graphics, x, y, width, height, height / 2.0F, UiTheme.withAlpha(baseFill, fade));
        Shapes.outlineRoundedRect(canvas.graphics, x, y, width, height, height / 2.0F, UiTheme.withAlpha(baseStroke, fade));

        // The green gradient overlay is skipped once emphasis is near zero, where it would be
        // invisible.
        if (emphasis > 0.01F) {
            Shapes.fillRoundedRectGradient(canvas.graphics, x, y, width, height, height / 2.0F, UiTheme.withAlpha(0x5249C5A4, fade * emphasis), UiTheme.withAlpha(0x3319C48A, fade * emphasis));
            Shapes.outlineRoundedRectVerticalGradient(canvas.graphics, x, y, width, height, height / 2.0F, UiTheme.withAlpha(0x99B8F26E, fade * emphasis), UiTheme.withAlpha(0x6619C48A, fade * emphasis));
        }

        // Hover moves the text from hint colour toward full text colour, and emphasis then pulls
        // it fully to text colour, so primary buttons always read bright.
        int textColor = UiTheme.blendColors(UiTheme.blendColors(UiTheme.HINT_TEXT, UiTheme.TEXT, hoverProgress), UiTheme.TEXT, emphasis);
        // Centres horizontally by measured width and vertically assuming 9 px text plus a
        // half-pixel nudge. For example, height 17 puts the text at y + 4.5.
        canvas.drawUiText(text, x + (width - canvas.uiWidth(text)) / 2.0F, y + (height - 9.0F) / 2.0F + 0.5F, UiTheme.withAlpha(textColor, fade));
        canvas.addClickRegion(x, y, width, height, onClick);
    }

    static float minButtonWidth(UiCanvas canvas, String label) {
        // Width is the label plus 24 px but never under 54. For example, a 20 px label gives 54
        // and a 40 px label gives 64.
        return Math.max(54.0F, canvas.uiWidth(label) + 24.0F);
    }

    static void drawHighlightButton(UiCanvas canvas, String id, float x, float y, float width, float height, String label, boolean primary, float fade, Runnable onClick) {
        float hoverProgress = canvas.updateHover(id, x, y, width, height);
        // Unlike drawButtonFrame, the primary style here switches at once with no animation, and
        // hover deepens the green gradient instead of the white fill.
        if (primary) {
            Shapes.fillRoundedRect(canvas.graphics, x, y, width, height, height / 2.0F, UiTheme.withAlpha(0x1AFFFFFF, fade));
            Shapes.fillRoundedRectGradient(canvas.graphics, x, y, width, height, height / 2.0F,
                UiTheme.withAlpha(UiTheme.blendColors(0x5249C5A4, 0x8049C5A4, hoverProgress), fade),
                UiTheme.withAlpha(UiTheme.blendColors(0x3319C48A, 0x6019C48A, hoverProgress), fade));
            Shapes.outlineRoundedRectVerticalGradient(canvas.graphics, x, y, width, height, height / 2.0F,
                UiTheme.withAlpha(0x99B8F26E, fade), UiTheme.withAlpha(0x6619C48A, fade));
        } else {
            int baseFill = UiTheme.blendColors(0x1AFFFFFF, 0x33FFFFFF, hoverProgress);
            Shapes.fillRoundedRect(canvas.graphics, x, y, width, height, height / 2.0F, UiTheme.withAlpha(baseFill, fade));
            Shapes.outlineRoundedRect(canvas.graphics, x, y, width, height, height / 2.0F, UiTheme.withAlpha(0x2EFFFFFF, fade));
        }

        canvas.drawUiText(label, x + (width - canvas.uiWidth(label)) / 2.0F, y + (height - 9.0F) / 2.0F + 0.5F, UiTheme.withAlpha(UiTheme.TEXT, fade));
        canvas.addClickRegion(x, y, width, height, onClick);
    }

    static void drawSegmentedControl(UiCanvas canvas, String id, float x, float y, float width, float height, String[] labels, int selected, float fade, IntConsumer onSelect) {
        Shapes.fillRoundedRect(canvas.graphics, x, y, width, height, height / 2.0F, UiTheme.withAlpha(0x12FFFFFF, fade));
        Shapes.outlineRoundedRect(canvas.graphics, x, y, width, height, height / 2.0F, UiTheme.withAlpha(0x1AFFFFFF, fade));

        // Segments split the inner width left after a 2 px inset on each side. For example, width
        // 124 with 3 labels gives 40 px segments.
        float segmentWidth = (width - 4.0F) / labels.length;
        // progress is a fractional segment index animated toward selected, so the highlight pill
        // slides between segments. At 1.5 it sits halfway between the second and third segments.
        float progress = canvas.animator.animate("seg:" + id, selected, selected, true);
        Shapes.fillRoundedRect(canvas.graphics, x + 2.0F + progress * segmentWidth, y + 2.0F, segmentWidth, height - 4.0F, (height - 4.0F) / 2.0F, UiTheme.withAlpha(0x33FFFFFF, fade));
        Shapes.outlineRoundedRect(canvas.graphics, x + 2.0F + progress * segmentWidth, y + 2.0F, segmentWidth, height - 4.0F, (height - 4.0F) / 2.0F, UiTheme.withAlpha(0x40FFFFFF, fade));
        Shapes.fillRoundedRectGradient(canvas.graphics, x + 2.0F + progress * segmentWidth, y + 2.0F, segmentWidth, height - 4.0F, (height - 4.0F) / 2.0F, UiTheme.withAlpha(0x3349C5A4, fade), UiTheme.withAlpha(0x2219C48A, fade));
        Shapes.outlineRoundedRectVerticalGradient(canvas.graphics, x + 2.0F + progress * segmentWidth, y + 2.0F, segmentWidth, height - 4.0F, (height - 4.0F) / 2.0F, UiTheme.withAlpha(0x99B8F26E, fade), UiTheme.withAlpha(0x6619C48A, fade));

        for (int i = 0; i < labels.length; i++) {
            float segmentX = x + 2.0F + i * segmentWidth;
            // selectedAmount is 1 for the segment under the pill and falls to 0 one segment away.
            // For example, progress 1.25 gives 0.75 for segment 1 and 0.25 for segment 2.
            float selectedAmount = Math.max(0.0F, 1.0F - Math.abs(progress - i));
            // Hover contributes at most 80% of the way toward text colour, so a selected segment
            // stays brighter than a hovered one.
            int textColor = UiTheme.blendColors(
                UiTheme.blendColors(UiTheme.HINT_TEXT, UiTheme.TEXT, canvas.updateHover(id + ":" + i, segmentX, y, segmentWidth, height) * 0.8F),
                UiTheme.TEXT,
                selectedAmount
            );

            canvas.drawUiText(labels[i], segmentX + (segmentWidth - canvas.uiWidth(labels[i])) / 2.0F, y + (height - 9.0F) / 2.0F + 0.5F, UiTheme.withAlpha(textColor, fade));
            // Copies i into an effectively final local so that each click lambda captures its own
            // index.
            int selection = i;
            canvas.addClickRegion(segmentX, y, segmentWidth, height, () -> onSelect.accept(selection));
        }
    }

    static void drawToggle(UiCanvas canvas, String id, float x, float y, boolean enabled, float fade, Runnable onClick) {
        float width = 28.0F;
        float height = 16.0F;
        float progress = canvas.animator.animate("tog:" + id, enabled ? 1.0F : 0.0F, enabled ? 1.0F : 0.0F, true);
        float hoverProgress = canvas.updateHover(id, x, y, width, height);
        Shapes.fillRoundedRect(canvas.graphics, x, y, width, height, height / 2.0F, UiTheme.withAlpha(UiTheme.blendColors(0x26FFFFFF, 0x38FFFFFF, hoverProgress), fade));

        if (progress > 0.01F) {
            // Clamping keeps the alpha factor at or below 1 even if progress runs past 1.
            float onAmount = Math.min(1.0F, progress);
            Shapes.fillRoundedRectGradient(canvas.graphics, x, y, width, height, height / 2.0F, UiTheme.withAlpha(0xFF16A384, fade * onAmount), UiTheme.withAlpha(0xFF0B7A78, fade * onAmount));
        }

        float knobSize = 12.0F;
        // The knob travels 28 - 4 - 12 = 12 px, from x + 2 at progress 0 to x + 14 at progress 1.
        // The clamp keeps it inside the track.
        float knobX = x + 2.0F + Math.max(0.0F, Math.min(1.0F, progress)) * (width - 4.0F - knobSize);
        Shapes.fillRoundedRect(canvas.graphics, knobX, y + 2.0F, knobSize, knobSize, knobSize / 2.0F, UiTheme.withAlpha(-1, fade));
        // The hit area reaches 2 px beyond the track on each side for easier clicking.
        canvas.addClickRegion(x - 2.0F, y - 2.0F, width + 4.0F, height + 4.0F, onClick);
    }

    static void drawSlider(UiCanvas canvas, String id, float x, float y, float width, float value, float fade, DoubleConsumer onChange) {
        float clamped = Math.max(0.0F, Math.min(1.0F, value));
        float progress = canvas.animator.animate("sl:" + id, clamped, clamped, false);
        // The hover area widens 6 px on each side so that the thumb, which overhangs the track
        // ends, stays inside it.
        float hoverProgress = canvas.updateHover(id, x - 6.0F, y, width + 12.0F, 16.0F);
        float trackY = y + 6.0F;
        Shapes.fillRoundedRect(canvas.graphics, x, trackY, width, 4.0F, 2.0F, UiTheme.withAlpha(0x26FFFFFF, fade));
        // The filled part keeps at least 4 px so its rounded end stays visible at zero.
        Shapes.fillRoundedRectGradient(canvas.graphics, x, trackY, Math.max(4.0F, width * progress), 4.0F, 2.0F, UiTheme.withAlpha(0xFF5FDDB2, fade), UiTheme.withAlpha(0xFF1FB88C, fade));

        // The thumb grows from 11 to 13 px under hover and stays centred on the value and the
        // track.
        float thumbSize = 11.0F + 2.0F * hoverProgress;
        Shapes.fillRoundedRect(canvas.graphics, x + width * progress - thumbSize / 2.0F, y + 8.0F - thumbSize / 2.0F, thumbSize, thumbSize, thumbSize / 2.0F, UiTheme.withAlpha(-1, fade));
        // Maps the pointer x linearly onto 0..1 across the track and clamps outside it. For
        // example, x 100, width 200 and pointer 150 give 0.25. The region uses the widened hover
        // bounds.
        canvas.addScrollRegion(x - 6.0F, y, width + 12.0F, 16.0F, mouseX -> onChange.accept(Math.max(0.0, Math.min(1.0, (mouseX - x) / width))));
    }

    static void drawListItem(UiCanvas canvas, String id, float x, float y, float width, float height, String title, String meta, String trailing, boolean selected, float fade, Runnable onClick) {
        float hoverProgress = canvas.updateHover(id, x, y, width, height);
        float emphasis = canvas.animator.animate("sel:" + id, selected ? 1.0F : 0.0F, selected ? 1.0F : 0.0F, false);
        // Hover lifts the card by up to 1.2 px, while hover tracking and the click region stay at
        // the unlifted y.
        float lift = -1.2F * hoverProgress;
        int baseFill = UiTheme.blendColors(0x12FFFFFF, 0x26FFFFFF, hoverProgress);
        int baseStroke = UiTheme.blendColors(0x1CFFFFFF, 0x40FFFFFF, hoverProgress);
        Shapes.fillRoundedRect(canvas.graphics, x, y + lift, width, height, 10.0F, UiTheme.withAlpha(baseFill, fade));
        Shapes.outlineRoundedRect(canvas.graphics, x, y + lift, width, height, 10.0F, UiTheme.withAlpha(baseStroke, fade));

        if (emphasis > 0.01F) {
            Shapes.fillRoundedRectGradient(canvas.graphics, x, y + lift, width, height, 10.0F, UiTheme.withAlpha(0x3349C5A4, fade * emphasis), UiTheme.withAlpha(0x2219C48A, fade * emphasis));
            Shapes.outlineRoundedRectVerticalGradient(canvas.graphics, x, y + lift, width, height, 10.0F, UiTheme.withAlpha(0x99B8F26E, fade * emphasis), UiTheme.withAlpha(0x6619C48A, fade * emphasis));
        }

        float inset = 10.0F;
        // Reserves room for the trailing text plus a 4 px gap, so the ellipsized title does not
        // run into it.
        float trailingWidth = trailing == null ? 0.0F : canvas.uiWidth(trailing) + 4.0F;
        canvas.drawBoldText(canvas.ellipsize(title, width - 2.0F * inset - trailingWidth, UiCanvas.TextFont.BOLD), x + inset, y + lift + 8.0F, UiTheme.withAlpha(UiTheme.TEXT, fade));

        if (trailing != null) {
            // The trailing text is right-aligned to the inner edge, on the title's line.
            canvas.drawUiText(trailing, x + width - inset - canvas.uiWidth(trailing), y + lift + 8.5F, UiTheme.withAlpha(0x66FFFFFF, fade));
        }

        // meta sits on its own second line, so it may use the full inner width.
        canvas.drawUiText(canvas.ellipsize(meta, width - 2.0F * inset, UiCanvas.TextFont.UI), x + inset, y + lift + 22.0F, UiTheme.withAlpha(UiTheme.HINT_TEXT, fade));
        canvas.addClickRegion(x, y, width, height, onClick);
    }
}
