/*
 * Tracks how many blocks one build may still write. checkAvailable rejects a count larger than the
 * remaining allowance, and consume runs that check before adding the count to the used total, so
 * usedBlocks stays within maxBlocks. A rejected request raises BlockLimitExceededException
 * carrying the total that would have been used.
 */
package com.sydetor.tools;

/**
 * 方块写入预算：先检查所需数量是否超出剩余额度，再计入已用量。
 * 超额时抛出 {@link BlockLimitExceededException}。
 */
public final class BlockBudget {
    public static final int MAX_BLOCKS = 100_000;

    private final int maxBlocks;
    private int usedBlocks;

    public BlockBudget(int maxBlocks) {
        if (maxBlocks < 0)
            throw new IllegalArgumentException("max < 0");
        this.maxBlocks = maxBlocks;
    }

    /**
     * 所需方块数超出剩余额度则抛出异常（数量为 0 时不抛）。
     */
    public void checkAvailable(long count) {
        if (count < 0)
            throw new IllegalArgumentException("negative count: " + count);
        // The subtraction runs in long. With maxBlocks 10 and usedBlocks 8, a count of 3 exceeds
        // the remaining 2, and the exception reports 11 requested.
        if (count > (long) maxBlocks - usedBlocks) {
            // count + usedBlocks 可能超出 long 范围，溢出时报告 Long.MAX_VALUE
            long requested = count > Long.MAX_VALUE - usedBlocks
                    ? Long.MAX_VALUE
                    : count + usedBlocks;
            throw new BlockLimitExceededException(requested, maxBlocks);
        }
    }

    /**
     * 先检查再消耗。
     */
    public void consume(long count) {
        checkAvailable(count);
        // The int cast keeps every bit because checkAvailable already limited count to maxBlocks -
        // usedBlocks, which fits in an int.
        usedBlocks += (int) count; // 上面已限界
    }

    public int remaining() {
        return maxBlocks - usedBlocks;
    }

    public int getMaxBlocks() {
        return maxBlocks;
    }
}
