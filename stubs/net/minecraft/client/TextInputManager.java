// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;

/** The input method (IME) bridge: the stand-in has none, so every call does nothing. */
public class TextInputManager {
    public void startTextInput(Screen screen) {
    }

    public void stopTextInput(Screen screen) {
    }

    public void setTextInputArea(int x0, int y0, int x1, int y1) {
    }
}
