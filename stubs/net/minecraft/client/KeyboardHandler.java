// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client;

/** Holds the stand-in clipboard: empty unless set. */
public class KeyboardHandler {
    private volatile String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    /** Stand-in: the launcher and tests put text on the clipboard here. */
    public void setClipboard(String text) {
        clipboard = text;
    }
}
