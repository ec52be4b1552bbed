// Stand-in for Minecraft's record of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.client.input;

/** {@code input} is the key code (SDL scancode); {@code modifiers} holds the bits below. */
public record KeyEvent(int input, int modifiers) {
    private static final int SHIFT = 1;
    private static final int CONTROL = 2;
    private static final int ALT = 4;
    private static final int KEY_ESCAPE = 41;
    private static final int KEY_V = 25;

    public boolean hasShiftDown() {
        return (modifiers & SHIFT) != 0;
    }

    public boolean hasAltDown() {
        return (modifiers & ALT) != 0;
    }

    /**
     * Control bit only; on macOS the game reads the command key.
     */
    public boolean hasControlDownWithQuirk() {
        return (modifiers & CONTROL) != 0;
    }

    public boolean isEscape() {
        return input == KEY_ESCAPE;
    }

    public boolean isPaste() {
        return input == KEY_V && hasControlDownWithQuirk() && !hasShiftDown() && !hasAltDown();
    }
}
