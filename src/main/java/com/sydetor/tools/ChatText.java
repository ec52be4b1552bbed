package com.sydetor.tools;

/**
 * Pure text helpers for chat lines. No Minecraft dependency.
 */
public final class ChatText {

    /** Longest line {@link #isValid} accepts. */
    public static final int MAX_LENGTH = 32767;

    private ChatText() {}

    /**
     * Whether a line is acceptable: not null, short enough, and free of the
     * section sign (format code char) and control characters.
     */
    public static boolean isValid(String line) {
        if (line == null || line.length() > MAX_LENGTH) {
            return false;
        }
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // 167 is the section sign, below 32 are control characters (tab and newline included),
            // 127 is DEL.
            if (c == 167 || c < 32 || c == 127) {
                return false;
            }
        }
        return true;
    }

    /**
     * Strips whitespace, then one leading '/' and the whitespace after it.
     */
    public static String stripSlash(String text) {
        if (text == null) {
            return "";
        }
        String s = text.strip();
        // Only one slash is removed: "//x" becomes "/x".
        return s.startsWith("/") ? s.substring(1).strip() : s;
    }
}
