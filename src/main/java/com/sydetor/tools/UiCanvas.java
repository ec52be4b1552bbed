package com.sydetor.tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.DoubleConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The paint target handed to components: the graphics surface, text
 * helpers, and the animation and hit-testing registries. The hover bounds
 * map is static and shared by all instances.
 */
final class UiCanvas {
    /** A clickable rectangle and its action. */
    record ClickRegion(float x, float y, float width, float height, Runnable action) {
        /**
         * Edges are inclusive on all four sides.
         */
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= this.x && mouseX <= this.x + this.width && mouseY >= this.y && mouseY <= this.y + this.height;
        }
    }

    record ScrollRegion(float x, float y, float width, float height, DoubleConsumer onScroll) {
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= this.x && mouseX <= this.x + this.width && mouseY >= this.y && mouseY <= this.y + this.height;
        }
    }

    /** One spring per key for animated values. */
    static final class Animator {
        /**
         * A spring keeps the easing it was created with. A later call with a different easing
         * reuses the existing spring.
         */
        private final Map<String, DampedSpring> springs = new HashMap<>();
        /** Values passed to each spring's step in {@link #animateWith}. */
        private float deltaSeconds;
        private boolean reducedMotion;

        /**
         * The two values are stored as given and forwarded to every spring step in animateWith.
         */
        void setFrameStep(float deltaSeconds, boolean reducedMotion) {
            this.deltaSeconds = deltaSeconds;
            this.reducedMotion = reducedMotion;
        }

        /**
         * Move {@code key} toward {@code target} and return the current
         * value (initialized to {@code initial} on first touch).
         */
        float animate(String key, float initial, float target, boolean snappy) {
            return this.animateWith(key, initial, target, snappy ? Animator.Easing.SNAPPY : Animator.Easing.SMOOTH);
        }

        enum Easing {
            SMOOTH,
            SNAPPY,
            QUICK
        }

        float animateWith(String key, float initial, float target, Animator.Easing easing) {
            // The first call for a key fixes its start value and easing. Later calls only move the
            // target.
            DampedSpring spring = this.springs.computeIfAbsent(key, ignored -> switch (easing) {
                case SMOOTH -> DampedSpring.criticallyDamped(initial);
                case SNAPPY -> DampedSpring.gentle(initial);
                case QUICK -> DampedSpring.quick(initial);
            });
            spring.setTarget(target);
            // Each call advances the spring one step, so a key should be animated once per frame.
            spring.step(this.deltaSeconds, this.reducedMotion);
            return spring.getPosition();
        }

        /** Forget the animation state of every key starting with {@code prefix}. */
        void removePrefix(String prefix) {
            this.springs.keySet().removeIf(key -> key.startsWith(prefix));
        }
    }

    /** Receives the whole-pixel position to draw at. */
    interface PositionConsumer {
        void accept(int px, int py);
    }

    /**
     * Shared across instances and threads. Entries stay until clearBounds is called.
     */
    private static final Map<String, float[]> hoverBounds = new ConcurrentHashMap<>();

    final GuiGraphicsExtractor graphics;
    final Font font;
    final int mouseX;
    final int mouseY;
    final float deltaSeconds;
    final long nowMillis;
    final Animator animator;
    final List<ClickRegion> clickRegions;
    final List<ScrollRegion> scrollRegions;

    /** Bounds last recorded for {@code key} by {@link #updateHover}. */
    static float[] boundsOf(String key) {
        return hoverBounds.get(key);
    }

    static void clearBounds() {
        hoverBounds.clear();
    }

    UiCanvas(
            GuiGraphicsExtractor graphics,
            Font font,
            int mouseX,
            int mouseY,
            float deltaSeconds,
            long nowMillis,
            Animator animator,
            List<ClickRegion> clickRegions,
            List<ScrollRegion> scrollRegions
    ) {
        this.graphics = graphics;
        this.font = font;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.deltaSeconds = deltaSeconds;
        this.nowMillis = nowMillis;
        this.animator = animator;
        this.clickRegions = clickRegions;
        this.scrollRegions = scrollRegions;
    }

    boolean isHovered(float x, float y, float w, float h) {
        return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }

    /** Animate a 0..1 hover emphasis for {@code key}, recording its bounds. */
    float updateHover(String key, float x, float y, float w, float h) {
        // Bounds are recorded on every call, even when the mouse is not over them.
        hoverBounds.put(key, new float[]{x, y, w, h});
        // The hover spring lives under a "hover:"-prefixed key, apart from any caller animation
        // that uses the same key.
        return animator.animateWith("hover:" + key, 0, isHovered(x, y, w, h) ? 1 : 0, Animator.Easing.QUICK);
    }

    void addClickRegion(float x, float y, float w, float h, Runnable action) {
        clickRegions.add(new ClickRegion(x, y, w, h, action));
    }

    void addScrollRegion(float x, float y, float w, float h, DoubleConsumer onScroll) {
        scrollRegions.add(new ScrollRegion(x, y, w, h, onScroll));
    }

    void drawUiText(String text, float x, float y, int color) {
        drawComponent(UiTheme.uiText(text), x, y, color);
    }

    void drawBoldText(String text, float x, float y, int color) {
        drawComponent(UiTheme.boldText(text), x, y, color);
    }

    void drawMonoText(String text, float x, float y, int color) {
        drawComponent(UiTheme.monoText(text), x, y, color);
    }

    /** Draw a styled component at a fractional position. */
    void drawComponent(Component text, float x, float y, int color) {
        drawSnapped(graphics, x, y, (px, py) -> graphics.text(font, text, px, py, color, false));
    }

    /** Draw a formatted sequence at a fractional position. */
    void drawSequence(FormattedCharSequence sequence, float x, float y, int color) {
        drawSnapped(graphics, x, y, (px, py) -> graphics.text(font, sequence, px, py, color, false));
    }

    /** Component draw for callers outside a {@link UiCanvas} frame. */
    static void drawComponent(GuiGraphicsExtractor graphics, Font font, Component text, float x, float y, int color) {
        drawSnapped(graphics, x, y, (px, py) -> graphics.text(font, text, px, py, color, false));
    }

    /** Text takes whole-pixel coordinates; the fractional rest of the position is applied as a pose translation. */
    private static void drawSnapped(GuiGraphicsExtractor graphics, float x, float y, PositionConsumer draw) {
        float scale = Shapes.getGuiScale();
        Rounding.Split sx = Rounding.split(x, scale);
        Rounding.Split sy = Rounding.split(y, scale);
        // Whole-pixel positions skip the push and pop of the pose matrix.
        if (sx.fraction() == 0 && sy.fraction() == 0) {
            draw.accept(sx.whole(), sy.whole());
            return;
        }
        // The push and pop pair keeps the sub-pixel translation from leaking into later draws.
        graphics.pose().pushMatrix();
        graphics.pose().translate(sx.fraction(), sy.fraction());
        draw.accept(sx.whole(), sy.whole());
        graphics.pose().popMatrix();
    }

    float uiWidth(String text) {
        return font.width(UiTheme.uiText(text));
    }

    float boldWidth(String text) {
        return font.width(UiTheme.boldText(text));
    }

    float monoWidth(String text) {
        return font.width(UiTheme.monoText(text));
    }

    /** Truncate to fit {@code maxWidth}, replacing the cut with an ellipsis. */
    String ellipsize(String text, float maxWidth, TextFont font) {
        if (text == null) {
            return "";
        }
        // Newlines become spaces, so the result fits on one line.
        String flattened = text.replace('\n', ' ');
        if (widthIn(flattened, font) <= maxWidth) {
            return flattened;
        }
        String cut = flattened;
        // Drops one character at a time until the text plus the ellipsis fits. At least one
        // character is always kept, even if it still overflows.
        while (cut.length() > 1 && widthIn(cut + "\u2026", font) > maxWidth) {
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut + "\u2026";
    }

    enum TextFont {
        UI,
        BOLD,
        MONO
    }

    private float widthIn(String text, TextFont font) {
        return switch (font) {
            case UI -> uiWidth(text);
            case BOLD -> boldWidth(text);
            case MONO -> monoWidth(text);
        };
    }
}
