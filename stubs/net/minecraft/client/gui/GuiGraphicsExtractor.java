// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    public Matrix3x2fStack pose() {
        throw new UnsupportedOperationException("stand-in");
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        throw new UnsupportedOperationException("stand-in");
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int argbTop, int argbBottom) {
        throw new UnsupportedOperationException("stand-in");
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        throw new UnsupportedOperationException("stand-in");
    }

    public void disableScissor() {
        throw new UnsupportedOperationException("stand-in");
    }

    public int guiWidth() {
        throw new UnsupportedOperationException("stand-in");
    }

    public int guiHeight() {
        throw new UnsupportedOperationException("stand-in");
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        throw new UnsupportedOperationException("stand-in");
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        throw new UnsupportedOperationException("stand-in");
    }
}
