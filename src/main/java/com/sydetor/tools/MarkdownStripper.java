/*
 * Turns Markdown into plain text with a fixed chain of regex replacements. Links keep only their
 * label, heading markers are removed, bullets become "•" with their indentation kept, and bold,
 * inline-code and italic markers are dropped. Any remaining "**" is deleted at the end. Bounded
 * quantifiers cap how much text each pattern can span.
 */
package com.sydetor.tools;

import java.util.regex.Pattern;

public final class MarkdownStripper {

    /**
     * Captures a link's label of up to 300 characters and drops the bracketed target of up to 500,
     * on one line.
     */
    private static final Pattern LINK = Pattern.compile("\\[([^\\]\\n]{1,300})]\\([^)\\n]{0,500}\\)");

    private static final Pattern HEADING = Pattern.compile("(?m)^[ \\t]{0,3}#{1,6}[ \\t]+");

    private static final Pattern BULLET = Pattern.compile("(?m)^([ \\t]*)[-*+][ \\t]+");

    private static final Pattern BOLD = Pattern.compile("\\*\\*(.{1,300}?)\\*\\*");

    private static final Pattern UNDERSCORE_BOLD = Pattern.compile("__(.{1,300}?)__");

    private static final Pattern CODE = Pattern.compile("`([^`\\n]{1,500})`");

    /**
     * The lookarounds require a non-space just inside each star and no word character or star just
     * outside, so "2 * 3 * 4" and "a*b*c" are left alone.
     */
    private static final Pattern ITALIC = Pattern.compile(
            "(?<![*\\w])\\*(?!\\s)(.{1,300}?)(?<!\\s)\\*(?![*\\w])");

    private MarkdownStripper() {
    }

    public static String strip(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        // Links go first so "[docs](x)" becomes "docs" before the emphasis patterns see the
        // brackets.
        String out = LINK.matcher(text).replaceAll("$1");
        out = HEADING.matcher(out).replaceAll("");
        out = BULLET.matcher(out).replaceAll("$1\u2022 ");
        out = BOLD.matcher(out).replaceAll("$1");
        out = UNDERSCORE_BOLD.matcher(out).replaceAll("$1");
        out = CODE.matcher(out).replaceAll("$1");
        // Runs after the bold patterns, so "**a**" has already lost its double stars and cannot be
        // read as two italics.
        out = ITALIC.matcher(out).replaceAll("$1");
        // Removes "**" left unmatched, for example pairs split across lines, since the bold
        // pattern does not cross newlines.
        return out.replace("**", "");
    }
}
