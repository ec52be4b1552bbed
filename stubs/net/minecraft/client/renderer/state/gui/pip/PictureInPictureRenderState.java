// Stand-in for Minecraft's interface of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client.renderer.state.gui.pip;

import net.minecraft.client.gui.navigation.ScreenRectangle;

import org.joml.Matrix3x2f;

public interface PictureInPictureRenderState {
    int x0();

    int y0();

    int x1();

    int y1();

    float scale();

    /** Null: the stand-in draws nothing, so no state has screen bounds. */
    static ScreenRectangle getBounds(int x0, int y0, int x1, int y1, Matrix3x2f pose, ScreenRectangle scissor) {
        return null;
    }
}
