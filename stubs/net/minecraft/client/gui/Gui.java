// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public Screen screen() {
        throw new UnsupportedOperationException("stand-in");
    }

    public void setScreen(Screen screen) {
        throw new UnsupportedOperationException("stand-in");
    }
}
