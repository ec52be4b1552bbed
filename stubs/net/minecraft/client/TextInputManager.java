// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;

public class TextInputManager {
    public void startTextInput(Screen screen) {
        throw new UnsupportedOperationException("stand-in");
    }

    public void stopTextInput(Screen screen) {
        throw new UnsupportedOperationException("stand-in");
    }

    public void setTextInputArea(int x0, int y0, int x1, int y1) {
        throw new UnsupportedOperationException("stand-in");
    }
}
