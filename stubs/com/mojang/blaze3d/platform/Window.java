// Stand-in for blaze3d's class of this name: declares only what the mod calls (see README, stubs/).
package com.mojang.blaze3d.platform;

/** A window of fixed size and GUI scale. */
public class Window {
    /** Stand-in: the window's size in pixels and its GUI scale; the GUI is the size divided by the scale. */
    public static final int WIDTH = 1920;
    public static final int HEIGHT = 1080;
    public static final int GUI_SCALE = 2;

    /**
     * Always 2 here; the game's follows its current setting.
     */
    public int getGuiScale() {
        return GUI_SCALE;
    }
}
