// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * One frame's drawing surface. It records each text drawn (string, position under the pose,
 * colour) unless the text lies wholly outside the scissor rectangle; fills draw nothing.
 */
public class GuiGraphicsExtractor {
    /** Read by reflection (GuiRenderAccess). */
    private final GuiRenderState guiRenderState = new GuiRenderState();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<Rect> scissors = new ArrayDeque<>();
    private final List<RecordedText> texts = new ArrayList<>();

    /** Stand-in: a text as drawn, at its GUI position (the pose applied). */
    public record RecordedText(String text, float x, float y, int argb) {
    }

    /** Stand-in: the launcher builds one per frame. */
    public GuiGraphicsExtractor() {
    }

    /** Stand-in: the texts recorded so far, in draw order. */
    public List<RecordedText> recordedTexts() {
        return List.copyOf(texts);
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int argbTop, int argbBottom) {
    }

    /** Pushes the rectangle, under the pose and within the current one. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        Rect rect = transformed(x0, y0, x1, y1);
        Rect outer = scissors.peek();
        if (outer != null) {
            rect = new Rect(Math.max(rect.x0, outer.x0), Math.max(rect.y0, outer.y0),
                    Math.min(rect.x1, outer.x1), Math.min(rect.y1, outer.y1));
        }
        scissors.push(rect);
    }

    public void disableScissor() {
        scissors.pop();
    }

    public int guiWidth() {
        // Fixed from the Window constants; the game's follows the window's current size and GUI
        // scale.
        return Window.WIDTH / Window.GUI_SCALE;
    }

    public int guiHeight() {
        return Window.HEIGHT / Window.GUI_SCALE;
    }

    /**
     * The shadow flag is ignored; the text is recorded the same either way.
     */
    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        record(text.getString(), font.width(text), x, y, argb);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        record(text.getString(), font.width(text), x, y, argb);
    }

    private void record(String text, int width, int x, int y, int argb) {
        Rect box = transformed(x, y, x + width, y + Font.LINE_HEIGHT);
        Rect scissor = scissors.peek();
        if (scissor != null && (box.x1 <= scissor.x0 || box.x0 >= scissor.x1
                || box.y1 <= scissor.y0 || box.y0 >= scissor.y1)) {
            return;
        }
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        texts.add(new RecordedText(text, at.x, at.y, argb));
    }

    /** The bounds of the rectangle's four corners under the pose. */
    private Rect transformed(float x0, float y0, float x1, float y1) {
        Rect rect = null;
        for (float[] corner : new float[][] {{x0, y0}, {x1, y0}, {x0, y1}, {x1, y1}}) {
            Vector2f p = pose.transformPosition(corner[0], corner[1], new Vector2f());
            rect = rect == null ? new Rect(p.x, p.y, p.x, p.y)
                    : new Rect(Math.min(rect.x0, p.x), Math.min(rect.y0, p.y),
                            Math.max(rect.x1, p.x), Math.max(rect.y1, p.y));
        }
        return rect;
    }

    private record Rect(float x0, float y0, float x1, float y1) {
    }
}
