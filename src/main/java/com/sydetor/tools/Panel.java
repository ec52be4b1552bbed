package com.sydetor.tools;

/** The body of one tab of the assistant screen, drawn below the tab bar. */
interface Panel {
    /** The height the body wants, at most {@code maxHeight}. */
    float measure(UiCanvas ui, float width, float maxHeight);

    /** Draws the body and adds its click and scroll regions. */
    void render(UiCanvas ui, float x, float y, float width, float height, float alpha);

    /** The tab has become visible. */
    default void onShow() {}

    /** @return whether the key was used */
    default boolean handleKey(int key) {
        // The default uses no key, so the caller can handle it.
        return false;
    }

    /** A wheel movement over the screen; positive is up. */
    default boolean scroll(double amount) {
        // The default uses no wheel movement and returns false.
        return false;
    }
}
