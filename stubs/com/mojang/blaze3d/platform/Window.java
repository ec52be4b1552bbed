// Stand-in for blaze3d's class of this name: declares only what the mod calls (see README, stubs/).
package com.mojang.blaze3d.platform;

public class Window {
    public int getGuiScale() {
        throw new UnsupportedOperationException("stand-in");
    }
}
