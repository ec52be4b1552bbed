package com.sydetor.tools;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Queue of positions, handed out as bounded batches.
 * <p>Positions are ordered layer by layer from the bottom, and within a layer
 * outward from the centroid.</p>
 */
public final class RequestBatcher {
    
    public static final int MIN_BATCH = 3;
    public static final int NORMAL_LIMIT = 300;
    public static final int TURBO_LIMIT = 20000;
    /** Cap on the divisor passed to {@link #takeBatch} while turbo is on. */
    public static final int TURBO_CHUNK_LIMIT = 20;
    
    private final ArrayDeque<GridOffset> queue = new ArrayDeque<>();
    private int batchSize;
    private boolean turbo;
    
    /** Adds the points to the queue in spatial order. */
    public void enqueue(Collection<GridOffset> points) {
        queue.addAll(orderByCentroid(points));
    }
    
    /** The points sorted bottom layer first, each layer from the centroid outward. */
    public static List<GridOffset> orderByCentroid(Collection<GridOffset> points) {
        List<GridOffset> ordered = new ArrayList<>(points);
        // Empty and single-point inputs need no sorting and skip the mean, which would divide by
        // zero.
        if (ordered.size() < 2) return ordered;
        double centerX = 0;
        double centerZ = 0;
        for (GridOffset point : ordered) {
            centerX += point.x();
            centerZ += point.z();
        }
        double meanX = centerX / ordered.size();
        double meanZ = centerZ / ordered.size();
        // Lower y first, so each layer is handed out before the one above it.
        ordered.sort(Comparator.comparingInt(GridOffset::y)
                .thenComparingDouble(p -> squared(p.x() - meanX) + squared(p.z() - meanZ))
                // Coordinates break ties so the order is stable regardless of the sort algorithm.
                .thenComparingInt(GridOffset::x)
                .thenComparingInt(GridOffset::z));
        return ordered;
    }
    
    private static double squared(double value) {
        return value * value;
    }
    
    /**
     * The pool size divided by {@code chunksPerTick}, rounded up and clamped
     * between {@link #MIN_BATCH} and {@code maxBatch}.
     */
    public static int batchSize(int poolSize, int chunksPerTick, int maxBatch) {
        // Example: 1000 points over 20 chunks gives 50, kept within [3, maxBatch]; a chunk count
        // below 1 is treated as 1.
        return Math.max(MIN_BATCH, Math.min(maxBatch, (int) Math.ceil((double) poolSize / Math.max(1, chunksPerTick))));
    }
    
    /**
     * The next batch. The batch size only grows until the queue empties.
     */
    public List<GridOffset> takeBatch(int chunks) {
        if (queue.isEmpty()) {
            batchSize = 0;
            turbo = false;
            return List.of();
        }
        // In turbo the pool is split into at most 20 parts, giving larger batches, capped at 20000
        // instead of 300.
        int chunkCount = turbo ? Math.min(chunks, TURBO_CHUNK_LIMIT) : chunks;
        int ceiling = turbo ? TURBO_LIMIT : NORMAL_LIMIT;
        // Taking the maximum keeps batch size from shrinking as the queue drains.
        batchSize = Math.max(batchSize, batchSize(queue.size(), chunkCount, ceiling));
        int count = Math.min(batchSize, queue.size());
        List<GridOffset> batch = new ArrayList<>(count);
        for (int i = 0; i < count; i++) batch.add(queue.poll());
        // Emptying the queue resets size and turbo so the next enqueue starts small.
        if (queue.isEmpty()) {
            batchSize = 0;
            turbo = false;
        }
        return batch;
    }
    
    /** Empties the pool in order. */
    public List<GridOffset> drainAll() {
        List<GridOffset> all = new ArrayList<>(queue);
        queue.clear();
        batchSize = 0;
        turbo = false;
        return all;
    }
    
    /** Stays on until the queue empties. */
    public void enableTurbo() {
        turbo = true;
    }
    
    public int size() {
        return queue.size();
    }
    
    public boolean isEmpty() {
        return queue.isEmpty();
    }
    
}
