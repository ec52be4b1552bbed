/*
 * Keeps undo and redo stacks of transactions, each mapping packed block positions to a snapshot.
 * Callers begin a transaction, add snapshots and commit it. Committing pushes the transaction onto
 * the undo stack, discards the redo stack and trims the oldest entries. undo and redo move
 * transactions between the stacks, passing every snapshot through a caller-supplied Transformer.
 * totalSize sums the committed snapshots in both stacks and drives the size limit, while
 * listTransactions and computeBounds only read the stacks.
 */
package com.sydetor.tools;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongFunction;

/**
 * 与 Minecraft 无关的撤销/重做状态机。
 *
 * <p>泛型 S 是方块快照类型，快照按打包后的坐标记录。</p>
 *
 * <h3>线程安全</h3>
 * 所有公开方法均为 synchronized。
 */
public final class UndoHistory<S> {
    public static final class Transaction<S> {
        final String id;
        final String label;
        final long timestamp;
        /**
         * Insertion order is the order positions were first recorded, which moveEntries and
         * computeBounds both follow.
         */
        final LinkedHashMap<Long, S> snapshots = new LinkedHashMap<>();

        Transaction(String id, String label, long timestamp) {
            this.id = id;
            this.label = label;
            this.timestamp = timestamp;
        }

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int getSnapshotCount() {
            return snapshots.size();
        }
    }

    public interface Transformer<S> {
        S apply(long packedPos, S snapshot);
    }

    /**
     * undone is the number of transactions moved; count is the number of snapshots passed through
     * the correction.
     */
    public record Counts(int undone, int count) {
    }

    /**
     * undone is true for entries taken from the redo stack.
     */
    public record TransactionSummary(String id, String label, int snapshotCount, long timestamp, boolean undone) {
    }

    public record TransactionStats(
            String label, int snapshotCount, long timestamp,
            int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    }

    // 两个栈的队首都是最新的事务
    private final Deque<Transaction<S>> undoStack = new ArrayDeque<>();
    private final Deque<Transaction<S>> redoStack = new ArrayDeque<>();

    private final int maxEntries;
    /**
     * Limit on the summed snapshot count. The single-argument constructor passes Long.MAX_VALUE,
     * which leaves only the entry-count limit.
     */
    private final long maxTotalSize;
    private long totalSize;
    /**
     * Incremented before use, so the first id is tx1.
     */
    private int transactionCounter;

    public UndoHistory(int maxEntries) {
        this(maxEntries, Long.MAX_VALUE);
    }

    public UndoHistory(int maxEntries, long maxTotalSize) {
        this.maxEntries = maxEntries;
        this.maxTotalSize = maxTotalSize;
    }

    /**
     * 开始记录一次变更。
     */
    public synchronized Transaction<S> begin(String label) {
        // The new transaction is not stored anywhere; it enters the history only when commit
        // accepts it.
        String id = "tx" + (++transactionCounter);
        return new Transaction<>(id, label, System.currentTimeMillis());
    }

    /**
     * 记录一个块快照。同一位置只保留首次写入的快照。
     */
    public synchronized void addSnapshot(Transaction<S> tx, long packedPos, S snapshot) {
        // Later snapshots for the same position in this transaction are ignored, so the earliest
        // one recorded wins. A stored null also counts as present.
        if (!tx.snapshots.containsKey(packedPos)) {
            tx.snapshots.put(packedPos, snapshot);
        }
    }

    /**
     * 提交事务（空事务忽略）：放到撤销栈顶，清空重做栈，
     * 再按条数与快照总数上限淘汰最旧的事务（至少保留一条）。
     */
    public synchronized void commit(Transaction<S> tx) {
        // An empty transaction returns before the redo stack is touched, so redo stays available.
        if (tx.snapshots.isEmpty()) {
            return;
        }

        undoStack.addFirst(tx);
        totalSize += tx.getSnapshotCount();
        // Redo entries are about to be discarded, so their snapshot counts leave the total first.
        for (Transaction<S> transaction : redoStack) {
            totalSize -= transaction.getSnapshotCount();
        }
        redoStack.clear();
        // && binds tighter than ||. With maxTotalSize 100 and stack [60 new, 50 old], the total of
        // 110 evicts the 50 and leaves 60. A single transaction of 150 is kept, because size > 1
        // fails.
        while (undoStack.size() > maxEntries ||
                totalSize > maxTotalSize && undoStack.size() > 1) {
            totalSize -= undoStack.removeLast().getSnapshotCount();
        }
    }

    public synchronized Counts undo(int maxTransactions, Transformer<S> correction) {
        return moveEntries(maxTransactions, correction, undoStack, redoStack);
    }

    public synchronized Counts redo(int maxTransactions, Transformer<S> correction) {
        return moveEntries(maxTransactions, correction, redoStack, undoStack);
    }

    /**
     * 把 source 顶部的至多 maxTransactions 个事务移到 destination 顶部；
     * 每个快照换成 correction 的返回值，事务的 id、标签与时间戳不变。
     */
    private Counts moveEntries(
        int maxTransactions,
        Transformer<S> correction,
        Deque<Transaction<S>> source,
        Deque<Transaction<S>> destination
    ) {
        int movedTransactions = 0;
        int correctedEntries = 0;
        // A maxTransactions of zero or less moves nothing and returns Counts(0, 0).
        for (int i = 0; i < maxTransactions && !source.isEmpty(); i++) {
            Transaction<S> original = source.removeFirst();
            // A fresh Transaction is filled instead of editing the original map. Its keys are the
            // same, so its size, and hence totalSize, is unchanged.
            Transaction<S> corrected = new Transaction<>(
                    original.id,
                    original.label,
                    original.timestamp
            );

            for (Map.Entry<Long, S> entry : original.snapshots.entrySet()) {
                // The correction sees each position with its stored snapshot in recorded order.
                // Its return value is what the destination stack keeps.
                S updated = correction.apply(entry.getKey(), entry.getValue());
                corrected.snapshots.put(entry.getKey(), updated);
            }

            // addFirst reverses the order. Undoing two from [A, B] (A on top) leaves redo as [B,
            // A], so the next redo moves B first.
            destination.addFirst(corrected);
            movedTransactions++;
            correctedEntries += original.snapshots.size();
        }
        return new Counts(movedTransactions, correctedEntries);
    }

    /**
     * Undo entries come newest first, followed by redo entries starting with the next one to redo.
     */
    public synchronized List<TransactionSummary> listTransactions() {
        List<TransactionSummary> result = new ArrayList<>();
        for (Transaction<S> transaction : undoStack) {
            result.add(new TransactionSummary(transaction.id, transaction.label,
                    transaction.getSnapshotCount(), transaction.timestamp, false));
        }
        for (Transaction<S> transaction : redoStack) {
            result.add(new TransactionSummary(transaction.id, transaction.label,
                    transaction.getSnapshotCount(), transaction.timestamp, true));
        }
        return result;
    }

    /**
     * 计算撤销栈中最新的至多 maxEntries 个事务的坐标包围盒；unpacker 把打包坐标解成 {x, y, z}。
     */
    public synchronized List<TransactionStats> computeBounds(
        int maxEntries, LongFunction<int[]> unpacker
    ) {
        List<TransactionStats> result = new ArrayList<>();
        for (Transaction<S> transaction : undoStack) {
            // This parameter shadows the maxEntries field and limits only the number of summaries
            // returned.
            if (result.size() >= maxEntries) {
                break;
            }

            // Committed transactions are never empty, so each extreme is replaced by a real
            // coordinate before the stats are built.
            int minX = Integer.MAX_VALUE;
            int minY = Integer.MAX_VALUE;
            int minZ = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int maxY = Integer.MIN_VALUE;
            int maxZ = Integer.MIN_VALUE;

            for (Iterator<Long> iterator = transaction.snapshots.keySet().iterator(); iterator.hasNext();) {
                Long packedPosition = iterator.next();
                // The unpacker must return at least three elements, read as x, y and z.
                int[] xyz = unpacker.apply(packedPosition);
                minX = Math.min(minX, xyz[0]);
                minY = Math.min(minY, xyz[1]);
                minZ = Math.min(minZ, xyz[2]);
                maxX = Math.max(maxX, xyz[0]);
                maxY = Math.max(maxY, xyz[1]);
                maxZ = Math.max(maxZ, xyz[2]);
            }

            result.add(new TransactionStats(transaction.label, transaction.getSnapshotCount(),
                    transaction.timestamp, minX, minY, minZ, maxX, maxY, maxZ));
        }
        return result;
    }

    public synchronized long getTotalSize() {
        return totalSize;
    }

    public synchronized int getUndoCount() {
        return undoStack.size();
    }

    public synchronized int getRedoCount() {
        return redoStack.size();
    }
}
