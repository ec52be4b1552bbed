/*
 * Treats format, private-use, unassigned and surrogate code points, plus both variation-selector
 * ranges, as invisible. Gives a test for a single code point, a test for a string, and a stripper
 * that drops those code points.
 */
package com.sydetor.tools;

public final class InvisibleChars {

    private InvisibleChars() {
    }

    public static boolean isInvisible(int cp) {
        int type = Character.getType(cp);
        return type == Character.FORMAT
                || type == Character.PRIVATE_USE
                || type == Character.UNASSIGNED
                || type == Character.SURROGATE
                // variation selectors and their supplement
                || (cp >= 0xFE00 && cp <= 0xFE0F)
                || (cp >= 0xE0100 && cp <= 0xE01EF);
    }

    public static boolean containsInvisible(String text) {
        // A null string counts as containing nothing.
        return text != null && text.codePoints().anyMatch(InvisibleChars::isInvisible);
    }

    public static String stripInvisible(String text) {
        if (text == null) {
            return "";
        }
        // Returns the same instance when nothing matches, avoiding a copy.
        if (!containsInvisible(text)) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        // Works on code points, so a supplementary character is kept or dropped whole, and an
        // unpaired surrogate, typed SURROGATE, is dropped.
        text.codePoints()
                .filter(cp -> !isInvisible(cp))
                .forEach(out::appendCodePoint);
        return out.toString();
    }
}
