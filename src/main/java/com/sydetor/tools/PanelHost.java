package com.sydetor.tools;

/**
 * The services a panel may ask of the screen that hosts it. Each panel holds its host directly
 * rather than receiving it per-call.
 */
interface PanelHost {
    /** Fills the Create prompt with the text and shows the Create tab, without sending. */
    void fillPrompt(String text);

    /** Sends a prompt or command and shows the Create tab. */
    void submit(String text);

    /** Switches the screen to the given tab. */
    void showTab(Tab tab);

    /** The current filter text, for panels that filter by it. */
    String getFilter();
}
