package com.sydetor.tools;

/**
 * The display side of the chat, as the {@link AgentSession} needs it.
 */
public interface ChatView {

    /** Prints a line of text in the chat. */
    void showLine(String text);

    /** Prints the text of a prompt the player sent. */
    void showNotice(String body);

    /** Reports a tool call. The argument is a summary for the player. */
    void showTool(String summary);

    /** Prints an answer text in the chat. */
    void showAnswer(String markdown);

    /** Prints a completed change. */
    void showChange(String initial, String result);

    /** Updates the progress display. */
    void showProgress(String label, boolean ok, String summary);

    /** Toggles the busy state while a request runs. */
    void setBusy(boolean busy);

    /**
     * Shows the start time of a request and an optional pace label. Empty text
     * means no label.
     */
    default void showStatus(long startedAtMillis, String pace) {
    }

    /** Shows the name of the model that answers. */
    default void showStream(String text) {
    }

    /**
     * A request is finished: the outcome, its sentence, and the number of
     * changed blocks.
     */
    void finish(RunOutcome outcome, String text, int changedBlocks);

    /** Finishes a request that changed no block. */
    default void finish(RunOutcome outcome, String text) {
        // Same as finishing with a count of 0.
        finish(outcome, text, 0);
    }

    /** Clears the chat. */
    void clear();
}
