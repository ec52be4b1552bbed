/*
 * Editable prompt buffer with a cursor, line-aware movement and prompt history. cursor is a UTF-16
 * index into buffer; horizontal moves and deletes step by code point, and vertical moves are
 * realigned so they do not split a surrogate pair. Inserts filter out control and invisible
 * characters and stop at MAX_LENGTH chars. Edits set historyIndex back to -1, so the next
 * historyPrevious starts again from the newest entry and saves the current text as draft. submit
 * records the stripped prompt and empties the buffer.
 */
package com.sydetor.tools;

import java.util.ArrayList;
import java.util.List;

public final class TextEditor {

    /**
     * Counted in UTF-16 chars, so a supplementary character uses two of the 4000.
     */
    public static final int MAX_LENGTH = 4000;
    /**
     * Once the history grows past this size, the oldest entries are dropped.
     */
    private static final int MAX_HISTORY = 50;

    private final StringBuilder buffer = new StringBuilder();
    private int cursor;
    private final List<String> history = new ArrayList<>();
    /**
     * -1 means not browsing; otherwise this is the index of the history entry shown in the buffer.
     */
    private int historyIndex = -1;
    /**
     * Holds the text that was in the buffer when browsing began, so it can be restored later.
     */
    private String draft = "";

    public String getText() {
        return buffer.toString();
    }

    public int getCursor() {
        return cursor;
    }

    public boolean isEmpty() {
        return buffer.length() == 0;
    }

    /**
     * Counts newlines plus one: an empty buffer has 1 line and "a\nb\n" has 3.
     */
    public int lineCount() {
        int lines = 1;
        for (int i = 0; i < buffer.length(); i++) {
            if (buffer.charAt(i) == '\n') {
                lines++;
            }
        }
        return lines;
    }

    public void insertCodePoint(int codePoint) {
        // Rejects C0 controls, DEL, the C1 range and invisible code points, so newlines must come
        // through insertNewline.
        if (codePoint < 32 || codePoint == 127
                || (codePoint >= 128 && codePoint < 160)
                || InvisibleChars.isInvisible(codePoint)) {
            return;
        }
        String added = new String(Character.toChars(codePoint));
        // A code point that does not fit is refused whole, so half a surrogate pair is never
        // stored.
        if (buffer.length() + added.length() > MAX_LENGTH) {
            return;
        }
        insert(added);
    }

    public void insertNewline() {
        // A newline is one char, so it fits whenever the buffer is below the cap.
        if (buffer.length() < MAX_LENGTH) {
            insert("\n");
        }
    }

    public void insertText(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        // CRLF and CR become LF, tabs become spaces, control and invisible characters are dropped
        StringBuilder accepted = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            if (codePoint == 13) {
                // Consumes the LF after a CR, so "a\r\nb" yields one newline, not two.
                if (i < text.length() && text.charAt(i) == '\n') {
                    i++;
                }
                accepted.append('\n');
            } else if (codePoint == 10) {
                accepted.append('\n');
            } else if (codePoint == 9) {
                accepted.append(' ');
            } else if (codePoint >= 32 && codePoint != 127
                    && (codePoint < 128 || codePoint >= 160)
                    && !InvisibleChars.isInvisible(codePoint)) {
                accepted.appendCodePoint(codePoint);
            }
        }
        // A paste is cut at the first code point that does not fit. With 1 char of room and a
        // surrogate pair next, nothing of that pair is inserted.
        int room = MAX_LENGTH - buffer.length();
        StringBuilder fitted = new StringBuilder();
        for (int j = 0; j < accepted.length(); ) {
            int codePoint = accepted.codePointAt(j);
            int width = Character.charCount(codePoint);
            if (fitted.length() + width > room) {
                break;
            }
            fitted.appendCodePoint(codePoint);
            j += width;
        }
        if (fitted.length() > 0) {
            insert(fitted.toString());
        }
    }

    public void deleteBackward() {
        if (cursor > 0) {
            // Steps back one code point, so a surrogate pair is deleted as a unit.
            int previous = buffer.offsetByCodePoints(cursor, -1);
            buffer.delete(previous, cursor);
            cursor = previous;
            resetHistoryIndex();
        }
    }

    public void deleteForward() {
        if (cursor < buffer.length()) {
            // The cursor stays put because the removed text lies after it.
            int next = buffer.offsetByCodePoints(cursor, 1);
            buffer.delete(cursor, next);
            resetHistoryIndex();
        }
    }

    public void deleteWordBackward() {
        // Removes trailing whitespace and then the word before it: "foo bar  |" deletes "bar  ".
        int start = wordStartBack();
        if (start < cursor) {
            buffer.delete(start, cursor);
            cursor = start;
            resetHistoryIndex();
        }
    }

    public void clear() {
        buffer.setLength(0);
        cursor = 0;
        historyIndex = -1;
        draft = "";
    }

    private void insert(String added) {
        // The cursor ends up just after the inserted text.
        buffer.insert(cursor, added);
        cursor += added.length();
        resetHistoryIndex();
    }

    private void resetHistoryIndex() {
        historyIndex = -1;
    }

    public void moveLeft() {
        if (cursor > 0) {
            cursor = buffer.offsetByCodePoints(cursor, -1);
        }
    }

    public void moveRight() {
        if (cursor < buffer.length()) {
            cursor = buffer.offsetByCodePoints(cursor, 1);
        }
    }

    public void moveToLineStart() {
        cursor = lineStartOf(cursor);
    }

    public void moveToLineEnd() {
        int newline = buffer.indexOf("\n", cursor);
        // Stops on the newline itself, leaving the cursor at the end of the visible line.
        cursor = newline < 0 ? buffer.length() : newline;
    }

    /**
     * Moves up one line, keeping the column and clamping to the shorter
     * line; on the first line it does nothing.
     */
    public void moveLineUp() {
        int lineStart = lineStartOf(cursor);
        if (lineStart == 0) {
            return;
        }
        // Worked case: in "ab\nwxyz" with the cursor at 7, lineStart is 3 and column is 4.
        // previousLine is the newline at 2 and its line starts at 0, so min(4, 2) puts the cursor
        // at 2, the end of "ab".
        int column = cursor - lineStart;
        int previousLine = lineStart - 1;
        int previousLineStart = lineStartOf(previousLine);
        cursor = alignToCodePoint(Math.min(previousLineStart + column, previousLine));
    }

    public void moveLineDown() {
        int lineEnd = buffer.indexOf("\n", cursor);
        if (lineEnd < 0) {
            return;
        }
        // The column is in chars. It is clamped to the next line's end, or to the buffer end when
        // that line is the last.
        int column = cursor - lineStartOf(cursor);
        int nextLineStart = lineEnd + 1;
        int nextLineBreak = buffer.indexOf("\n", nextLineStart);
        int nextLineEnd = nextLineBreak < 0 ? buffer.length() : nextLineBreak;
        cursor = alignToCodePoint(Math.min(nextLineStart + column, nextLineEnd));
    }

    public void moveWordStartBack() {
        cursor = wordStartBack();
    }

    public void moveToNextWordStart() {
        int position = cursor;
        while (position < buffer.length() && !Character.isWhitespace(buffer.charAt(position))) {
            position++;
        }
        while (position < buffer.length() && Character.isWhitespace(buffer.charAt(position))) {
            position++;
        }
        cursor = position;
    }

    /**
     * Skips any whitespace left of the cursor, then the run of non-whitespace, and returns where
     * that run starts.
     */
    private int wordStartBack() {
        int position = cursor;
        while (position > 0 && Character.isWhitespace(buffer.charAt(position - 1))) {
            position--;
        }
        while (position > 0 && !Character.isWhitespace(buffer.charAt(position - 1))) {
            position--;
        }
        return position;
    }

    private int lineStartOf(int position) {
        // Searching from position - 1 means a cursor right after a newline already belongs to the
        // new line. With no earlier newline, -1 + 1 gives 0.
        return position <= 0 ? 0 : buffer.lastIndexOf("\n", position - 1) + 1;
    }

    // keeps the cursor from landing between the halves of a surrogate pair
    private int alignToCodePoint(int index) {
        // Moves a low-surrogate index back onto its high surrogate so the cursor sits before the
        // pair.
        if (index > 0 && index < buffer.length()
                && Character.isLowSurrogate(buffer.charAt(index))
                && Character.isHighSurrogate(buffer.charAt(index - 1))) {
            return index - 1;
        }
        return index;
    }

    public String submit() {
        String prompt = buffer.toString().strip();
        if (prompt.isEmpty()) {
            return null;
        }
        // Only an exact repeat of the newest entry is skipped; older duplicates are kept.
        if (history.isEmpty() || !history.get(history.size() - 1).equals(prompt)) {
            history.add(prompt);
            while (history.size() > MAX_HISTORY) {
                history.remove(0);
            }
        }
        // clear also resets historyIndex and draft, so browsing starts fresh after a submit.
        clear();
        return prompt;
    }

    public void loadHistory(List<String> prompts) {
        history.clear();
        historyIndex = -1;
        // Each prompt is inserted at the front, so the list order is reversed. For ["c","b","a"]
        // the history becomes [a,b,c], and historyPrevious shows "c" first. Blank entries are
        // skipped, and after MAX_HISTORY kept entries the rest are ignored.
        for (String prompt : prompts) {
            if (prompt == null || prompt.isBlank() || history.size() >= MAX_HISTORY) {
                continue;
            }
            history.add(0, prompt.strip());
        }
    }

    public void historyPrevious() {
        if (history.isEmpty()) {
            return;
        }
        if (historyIndex == -1) {
            // The draft is saved only on the first step back, so returning past the newest entry
            // restores unsubmitted text.
            draft = buffer.toString();
            historyIndex = history.size() - 1;
        } else if (historyIndex > 0) {
            historyIndex--;
        }
        replaceBuffer(history.get(historyIndex));
    }

    public void historyNext() {
        if (historyIndex == -1) {
            return;
        }
        if (historyIndex < history.size() - 1) {
            historyIndex++;
            replaceBuffer(history.get(historyIndex));
        } else {
            // Stepping forward past the newest entry leaves browsing and puts the draft back.
            historyIndex = -1;
            replaceBuffer(draft);
        }
    }

    /**
     * Leaves historyIndex alone; callers that need it reset do so themselves.
     */
    private void replaceBuffer(String text) {
        buffer.setLength(0);
        buffer.append(text);
        cursor = buffer.length();
    }

    public boolean isCommandInput() {
        // True only for a slash-led word with no whitespace and the cursor at the end: "/he"
        // qualifies, "/help x" does not.
        if (buffer.length() == 0 || buffer.charAt(0) != '/' || cursor != buffer.length()) {
            return false;
        }
        for (int i = 0; i < buffer.length(); i++) {
            if (Character.isWhitespace(buffer.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public void setCommandText(String command) {
        // The trailing space means isCommandInput returns false right after this call.
        replaceBuffer("/" + command + " ");
        historyIndex = -1;
    }
}
