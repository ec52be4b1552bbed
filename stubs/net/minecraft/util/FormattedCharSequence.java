// Stand-in for Minecraft's interface of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.util;

/** A line of text, as {@code Font.split} makes it. */
public interface FormattedCharSequence {
    /** Stand-in: the text it carries. */
    String getString();
}
