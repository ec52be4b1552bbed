// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style(null);

    private final FontDescription font;

    private Style(FontDescription font) {
        this.font = font;
    }

    public Style withFont(FontDescription font) {
        return new Style(font);
    }
}
