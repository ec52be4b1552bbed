// Stand-in for blaze3d's class of this name: declares only what the mod calls (see README, stubs/).
package com.mojang.blaze3d.platform;

import net.minecraft.client.input.KeyEvent;

public class InputConstants {
    /** No key: a mapping bound to it is unbound. */
    public static final Key UNKNOWN = new Key(-1);

    /** The key of a key event (its code). */
    public static Key getKey(KeyEvent event) {
        return new Key(event.input());
    }

    /** A key by its code (an SDL scancode, as in {@link KeyEvent#input()}). */
    public static final class Key {
        private final int value;

        public Key(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
