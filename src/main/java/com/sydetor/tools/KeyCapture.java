/*
 * Pure decision helpers for a key-rebinding screen, plus a one-slot holder for a captured key of
 * type K. decideAction and decideMode depend only on their arguments. The instance stores a single
 * value, and takeValue reads and clears it in one call.
 */
package com.sydetor.tools;

import java.util.List;

public final class KeyCapture<K> {

    public enum CaptureAction { KEEP, ASSIGN, UNBIND, RESET }

    public enum CaptureMode { CAPTURE, CONFLICT, HELP }

    /**
     * The key already bound keeps the current binding; with a modifier, Enter unbinds and any
     * other key resets; otherwise the key is assigned.
     */
    public static CaptureAction decideAction(boolean alreadyBound, boolean modifierHeld,
                                              boolean pressEnter) {
        if (alreadyBound) {
            return CaptureAction.KEEP;
        }
        if (modifierHeld) {
            return pressEnter ? CaptureAction.UNBIND : CaptureAction.RESET;
        }
        return CaptureAction.ASSIGN;
    }

    /**
     * Capturing takes precedence over conflicts; a null or empty conflict list gives HELP.
     */
    public static CaptureMode decideMode(boolean capturing, List<String> conflicts) {
        if (capturing) {
            return CaptureMode.CAPTURE;
        }
        return conflicts != null && !conflicts.isEmpty() ? CaptureMode.CONFLICT : CaptureMode.HELP;
    }

    public static boolean isFree(boolean boundElsewhere, boolean reserved) {
        return !boundElsewhere && !reserved;
    }

    public static boolean matchesKey(String keyName, int keyCode) {
        // Names of more than one code point, such as "F1", never match.
        if (keyName == null || keyName.isEmpty() || keyName.codePointCount(0, keyName.length()) != 1) {
            return false;
        }
        int current = keyName.codePointAt(0);
        // Compares case-insensitively: the name "a" (97) and key code 65 both lowercase to 97, so
        // they match.
        return current == keyCode || Character.toLowerCase(current) == Character.toLowerCase(keyCode);
    }

    private K value;

    public boolean hasValue() {
        return value != null;
    }

    public K getValue() {
        return value;
    }

    public void setValue(K captured) {
        value = captured;
    }

    public void clearValue() {
        value = null;
    }

    /**
     * Returns the value and empties the slot, so a second call returns null until setValue runs
     * again.
     */
    public K takeValue() {
        K taken = value;
        value = null;
        return taken;
    }
}
