package com.sydetor.tools;

import java.util.List;
import java.util.Optional;

/**
 * The operations the session needs from the world side: undo and redo, the
 * history, running scripts and the build zone.
 *
 * <p>Apart from the first six operations, every method is optional.
 */
public interface BuildBackend {

    /** Undoes up to the given number of steps. */
    UndoHistory.Counts undo(int steps);

    /** Re-applies up to the given number of undone steps. */
    UndoHistory.Counts redo(int steps);

    /** The recent entries of the undo history. */
    List<UndoHistory.TransactionSummary> getHistory();

    /**
     * Runs a script.
     *
     * @param source the script to run
     * @return a human-readable message
     * @throws Exception if the script cannot be run
     */
    String runScript(String source) throws Exception;

    /**
     * Opens a new change set under the given title with the given block limit.
     *
     * @param runTitle a display title
     * @param limit    the block limit
     */
    void startBuild(String runTitle, int limit);

    /** Closes the open change set and returns its number of changed blocks. */
    int endBuild();

    /** The selected build zone, if there is one. */
    default Optional<BuildZone> getZone() {
        // Without a zone, the prompt has no zone section and the zone size counts as 0.
        return Optional.empty();
    }

    /** Clears the build zone. */
    default void clearZone() {
    }

    /** The help text of the selection wand. */
    default String getWandHelp() {
        return "";
    }

    /** Stops the build animation before a request is cancelled. */
    default void stopAnimation() {
    }

    /** Whether the backend is connected to a hosted server. */
    default boolean isConnected() {
        // When false, the server prompt section is left out.
        return false;
    }

    /** Marks a corner of the zone where the player looks and returns its display text. */
    default String markCorner(int corner) {
        // Called with 1 or 2 only.
        return "";
    }
}
