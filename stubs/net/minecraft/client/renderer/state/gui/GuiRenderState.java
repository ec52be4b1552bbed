// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client.renderer.state.gui;

import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public class GuiRenderState {
    public void addBlitToCurrentLayer(BlitRenderState state) {
        throw new UnsupportedOperationException("stand-in");
    }

    public void addPicturesInPictureState(PictureInPictureRenderState state) {
        throw new UnsupportedOperationException("stand-in");
    }
}
