// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client.gui;

import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public int width(FormattedText text) {
        throw new UnsupportedOperationException("stand-in");
    }

    public int width(FormattedCharSequence text) {
        throw new UnsupportedOperationException("stand-in");
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        throw new UnsupportedOperationException("stand-in");
    }
}
