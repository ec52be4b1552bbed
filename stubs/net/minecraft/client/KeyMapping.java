// Stand-in for Minecraft's class of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * A key binding's state: its bound code (an SDL scancode, the default from the constructor), a click
 * count and a down flag. Every constructed mapping receives the presses of its bound code.
 */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

    private final String name;
    private final int defaultCode;
    private volatile int code;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, int defaultCode, Category category) {
        this.name = name;
        this.defaultCode = defaultCode;
        this.code = defaultCode;
        // A list here keeps same-named mappings; the game's map by name keeps only the last.
        ALL.add(this);
    }

    /** Stand-in: the key with this code goes down; each mapping bound to it gets a click and is down. */
    public static void press(int code) {
        for (KeyMapping mapping : ALL) {
            if (mapping.code == code) {
                mapping.pressed();
            }
        }
    }

    /** Stand-in: the key with this code goes up. */
    public static void release(int code) {
        for (KeyMapping mapping : ALL) {
            if (mapping.code == code) {
                mapping.released();
            }
        }
    }

    /** Stand-in: the bound code of the mapping with this name (e.g. "key.sydetor.open"), or -1 if none. */
    public static int codeOf(String name) {
        for (KeyMapping mapping : ALL) {
            if (mapping.name.equals(name)) {
                return mapping.code;
            }
        }
        return -1;
    }

    private synchronized void pressed() {
        clickCount++;
        down = true;
    }

    private synchronized void released() {
        down = false;
    }

    public synchronized boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public synchronized boolean isDown() {
        return down;
    }

    /** The translation key given to the constructor. */
    public String getName() {
        return name;
    }

    public InputConstants.Key getDefaultKey() {
        return new InputConstants.Key(defaultCode);
    }

    /** Binds the mapping to another key ({@link InputConstants#UNKNOWN} unbinds it). */
    public void setKey(InputConstants.Key key) {
        code = key.getValue();
    }

    public boolean isUnbound() {
        return code == InputConstants.UNKNOWN.getValue();
    }

    /** Whether both mappings are bound to the same key. */
    public boolean same(KeyMapping other) {
        return code == other.code;
    }

    /** Whether the event's key is the bound one. */
    public boolean matches(KeyEvent event) {
        return !isUnbound() && event.input() == code;
    }

    /** Stand-in: the game rebuilds its key lookup here; presses already go by each mapping's current code. */
    public static void resetMapping() {
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(keyName(code));
    }

    /** The name of a key code (the codes of the launcher's key table). */
    static String keyName(int code) {
        if (code >= 4 && code <= 29) {
            return String.valueOf((char) ('A' + code - 4));
        }
        if (code >= 30 && code <= 38) {
            return String.valueOf(code - 29);
        }
        return switch (code) {
            case -1 -> "Not Bound";
            case 39 -> "0";
            case 40 -> "Enter";
            case 41 -> "Escape";
            case 42 -> "Backspace";
            case 43 -> "Tab";
            case 74 -> "Home";
            case 75 -> "Page Up";
            case 76 -> "Delete";
            case 77 -> "End";
            case 78 -> "Page Down";
            case 79 -> "Right";
            case 80 -> "Left";
            case 81 -> "Down";
            case 82 -> "Up";
            case 88 -> "Keypad Enter";
            default -> "Key " + code;
        };
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
