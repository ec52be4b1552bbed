package com.sydetor.tools;

/**
 * The services a panel may ask of the screen that hosts it. Each panel holds its host directly
 * rather than receiving it per-call.
 */
interface PanelHost {
    /**
     * Sets the filter text that getFilter returns to panels.
     */
    void setFilter(String filter);

    /** Submits a prompt or command. */
    void submit(String text);

    /** Handles an event raised by a panel. */
    void handleEvent(Tab event);

    /** The current filter text, for panels that filter by it. */
    String getFilter();
}
