// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

/** Keeps what it is given and draws nothing. */
public class GuiRenderState {
    private final List<BlitRenderState> blits = new ArrayList<>();
    private final List<PictureInPictureRenderState> picturesInPicture = new ArrayList<>();

    public void addBlitToCurrentLayer(BlitRenderState state) {
        blits.add(state);
    }

    public void addPicturesInPictureState(PictureInPictureRenderState state) {
        picturesInPicture.add(state);
    }
}
