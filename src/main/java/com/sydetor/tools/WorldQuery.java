package com.sydetor.tools;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * What the tools read and change in the world: the zone, the acting player, the open build and its undo
 * history. {@link BuildExecutor} answers it in single player, {@link BuildHost} on a server without the mod.
 */
public interface WorldQuery {

    /** The shared corner model and the dimension it was marked in. */
    SharedZoneSelection getZone();

    /** The zone, when both corners are set. */
    Optional<BuildZone> getSelectedZone();

    /** The acting player. */
    PlayerContext createContext();

    /** Block limit of the open or the next build. */
    int getBlockLimit();

    /** Snapshots in the open transaction; -1 outside a build. */
    int getPlacedCount();

    /** Runs the action in the open build, or else in a build of its own. */
    <T> T execute(String label, Function<BuildTarget, T> action);

    /** Undoes up to count steps of the dimension's whole history. */
    UndoHistory.Counts undo(int count);

    /** Undoes up to count steps of the open build only. */
    UndoHistory.Counts undoOpenBuild(int count);

    /** Undo entries newest first, then redo entries. */
    List<UndoHistory.TransactionSummary> getHistory();

    /** Bounds of the newest count undo entries. */
    List<UndoHistory.TransactionStats> getRecentBounds(int count);

    /** Runs a command as the player and returns its text. */
    String runCommand(String command);
}
