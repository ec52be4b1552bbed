// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/** A fixed-width font: every code point is 6 wide and a line is 9 high, whatever the style. */
public class Font {
    private static final int CHAR_WIDTH = 6;
    static final int LINE_HEIGHT = 9;

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.getString());
    }

    private static int width(String text) {
        return CHAR_WIDTH * text.codePointCount(0, text.length());
    }

    /**
     * Wraps at spaces (and breaks at newlines) into lines no wider than {@code maxWidth}; a word
     * longer than a line is cut by character. Empty text gives one empty line.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        int maxChars = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ", -1)) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (length(joined) <= maxChars) {
                    line = joined;
                    continue;
                }
                if (!line.isEmpty()) {
                    lines.add(sequence(line));
                }
                while (length(word) > maxChars) {
                    int cut = word.offsetByCodePoints(0, maxChars);
                    lines.add(sequence(word.substring(0, cut)));
                    word = word.substring(cut);
                }
                line = word;
            }
            lines.add(sequence(line));
        }
        return lines;
    }

    private static int length(String text) {
        return text.codePointCount(0, text.length());
    }

    private static FormattedCharSequence sequence(String line) {
        return () -> line;
    }
}
