/*
 * Checks how UndoHistory drops old entries by count and by total snapshot size, and that a commit
 * after an undo clears redo. Each commit() call makes one transaction holding the given number of
 * snapshots.
 */
package com.sydetor.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UndoHistoryTest {

    private static void commit(UndoHistory<String> history, int snapshots) {
        UndoHistory.Transaction<String> tx = history.begin("edit");
        for (int i = 0; i < snapshots; i++) {
            history.addSnapshot(tx, i, "old");
        }
        history.commit(tx);
    }

    @Test
    void limitsDropTheOldestAndKeepTheNewestEvenWhenItAloneIsTooLarge() {
        UndoHistory<String> byCount = new UndoHistory<>(2);
        commit(byCount, 1);
        commit(byCount, 0);
        commit(byCount, 2);
        commit(byCount, 3);
        assertEquals(2, byCount.getUndoCount());
        // Only the last two commits are kept, holding 2 and 3 snapshots: 2 + 3 = 5.
        assertEquals(5, byCount.getTotalSize());

        UndoHistory<String> bySize = new UndoHistory<>(10, 4);
        commit(bySize, 3);
        commit(bySize, 6);
        assertEquals(1, bySize.getUndoCount());
        // The 6-snapshot commit alone is over the size limit of 4, yet it is kept while the
        // 3-snapshot one is dropped.
        assertEquals(6, bySize.getTotalSize());
    }

    @Test
    void aNewCommitDropsWhatCouldBeRedone() {
        UndoHistory<String> history = new UndoHistory<>(10);
        commit(history, 2);
        commit(history, 3);
        // One transaction is undone, with its 3 snapshots.
        assertEquals(new UndoHistory.Counts(1, 3), history.undo(1, (pos, snapshot) -> "now"));
        commit(history, 1);
        assertEquals(0, history.getRedoCount());
        // What remains is the first commit's 2 snapshots plus the new commit's 1; the undone 3 are
        // gone.
        assertEquals(3, history.getTotalSize());
    }
}
