package com.sydetor.tools;

/**
 * The display side of the chat, as the {@link AgentSession} needs it.
 */
public interface ChatView {

    /** Prints a line of text in the chat. */
    void showLine(String text);

    /** Prints the text of a prompt the player sent. */
    void showPrompt(String text);

    /** Adds a piece of the answer text as it streams in. */
    void appendAnswer(String delta);

    /** Prints an answer text in the chat. */
    void showAnswer(String markdown);

    /** Prints a tool call: its id and a summary for the player. */
    void showToolCall(String toolUseId, String summary);

    /** Closes the tool call with that id with its result. */
    void showToolResult(String toolUseId, boolean ok, String summary);

    /** Toggles the busy state while a request runs. */
    void setBusy(boolean busy);

    /**
     * Shows the start time of a request and an optional pace label. Empty text
     * means no label.
     */
    default void showStatus(long startedAtMillis, String pace) {
    }

    /** Shows the name of the model that answers. */
    default void showModel(String model) {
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
