package com.sydetor.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Block variation for large builds: a palette is chosen for each position,
 * instead of one block per material.
 * <ul>
 * <li>{@link #single} uses the same block everywhere.
 * <li>{@code random} mixes block types by weight. Positions are grouped into
 * {@code scale}-block cubes, so equal blocks form small patches rather than
 * single-block salt-and-pepper noise.
 * <li>{@code gradient} changes the palette with height, from the first block at
 * {@code minY} to the last block at {@code maxY}. A small amount of
 * position-based noise blends the boundary between layers.
 * </ul>
 * The result is deterministic for each position and seed.
 */
public final class BlockPalette<T> {
    /** Upper bound for the random palette patch scale. */
    public static final int MAX_SCALE = 16;
    /** Upper bound for the number of blocks in one palette. */
    public static final int MAX_BLOCKS = 32;

    /** One palette entry: a block and a positive relative weight. */
    public record WeightedBlock<T>(T block, double weight) {
    }

    enum PaletteMode { SINGLE, RANDOM, GRADIENT }

    private final PaletteMode mode;
    private final List<T> blocks;
    /** Cumulative weight fractions; the last entry is 1. */
    private final double[] cumulativeWeights;
    private final int minY;
    private final int maxY;
    private final double blend;
    private final int scale;
    private final long seed;

    private BlockPalette(PaletteMode mode, List<T> blocks, double[] cumulativeWeights,
                         int minY, int maxY, double blend, int scale, long seed) {
        this.mode = mode;
        this.blocks = blocks;
        this.cumulativeWeights = cumulativeWeights;
        this.minY = minY;
        this.maxY = maxY;
        this.blend = blend;
        this.scale = scale;
        this.seed = seed;
    }

    /** Every position uses the same block here. */
    public static <T> BlockPalette<T> single(T block) {
        // The single entry keeps cumulativeWeights at length 1, matching pickIndex's fallback.
        return new BlockPalette<>(PaletteMode.SINGLE, List.of(block), new double[] { 1.0 },
            0, 0, 0.0, 1, 0L);
    }

    /** Random patches of blocks mixed by weight, grouped into {@code scale} blocks. */
    public static <T> BlockPalette<T> random(List<WeightedBlock<T>> parts, int scale, long seed) {
        if (scale < 1 || scale > MAX_SCALE) {
            throw new IllegalArgumentException(
                "A palette scale must be between 1 and " + MAX_SCALE + ", got " + scale + ".");
        }
        return new BlockPalette<>(PaletteMode.RANDOM, blocksOf(parts),
            cumulativeWeightsOf(parts), 0, 0, 0.0, scale, seed);
    }

    /** Layers blocks across the height range, blending edges within {@code blend}. */
    public static <T> BlockPalette<T> gradient(List<WeightedBlock<T>> parts, int minY, int maxY,
                                               double blend, long seed) {
        if (maxY < minY) {
            throw new IllegalArgumentException(
                "A gradient needs maxY >= minY, got " + minY + ".." + maxY + ".");
        }
        if (!(blend >= 0.0 && blend <= 1.0)) {
            throw new IllegalArgumentException(
                "A gradient blend must be between 0 and 1, got " + blend + ".");
        }
        return new BlockPalette<>(PaletteMode.GRADIENT, blocksOf(parts),
            cumulativeWeightsOf(parts), minY, maxY, blend, 1, seed);
    }

    /** True for a {@code single} palette. */
    public boolean isSingle() {
        return mode == PaletteMode.SINGLE;
    }

    /** Every block this palette can return. */
    public List<T> getBlocks() {
        return blocks;
    }

    /** Block for a position; deterministic for each position and seed. */
    public T pick(int x, int y, int z) {
        return switch (mode) {
            case SINGLE -> blocks.get(0);
            // floorDiv groups negative coordinates correctly: with scale 4, x values -4..-1 share
            // cell -1 rather than joining 0..3.
            case RANDOM -> blocks.get(pickIndex(noise(Math.floorDiv(x, scale),
                Math.floorDiv(y, scale), Math.floorDiv(z, scale))));
            case GRADIENT -> {
                // The +0.5 samples the middle of each layer, so with minY 0 and maxY 9 the bottom
                // row sits at 0.05 and the top at 0.95 before noise is added.
                double position = ((double) y - minY + 0.5) / ((double) maxY - minY + 1.0)
                    + (noise(x, y, z) - 0.5) * blend;
                // The clamp keeps noise and blend from pushing a position outside the palette;
                // just under 1 still reaches the last block without hitting the fallback.
                yield blocks.get(pickIndex(Math.max(0.0, Math.min(position, 0.999999999999))));
            }
        };
    }

    private int pickIndex(double position) {
        // A linear scan is enough because a palette holds at most MAX_BLOCKS entries; the last
        // index needs no test.
        for (int i = 0; i < cumulativeWeights.length - 1; i++) {
            if (position < cumulativeWeights[i]) {
                return i;
            }
        }
        return cumulativeWeights.length - 1;
    }

    /** Seeded value noise in [0, 1) from a SplitMix64-style integer mixer. */
    private double noise(long x, long y, long z) {
        // Each axis is multiplied by its own odd constant and mixed before the next, so swapping x
        // and z gives a different hash.
        long h = seed * 0x9E3779B97F4A7C15L;
        h ^= x * 0xC2B2AE3D27D4EB4FL;
        h = mix(h);
        h ^= y * 0x165667B19E3779F9L;
        h = mix(h);
        h ^= z * 0xD6E8FEB86659FD93L;
        h = mix(h);
        // The top 53 bits fill a double mantissa exactly, giving a uniform value in [0, 1) that
        // never reaches 1.
        return (h >>> 11) * 0x1.0p-53;
    }

    private static long mix(long value) {
        long h = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return h ^ (h >>> 31);
    }

    private static <T> List<T> blocksOf(List<WeightedBlock<T>> parts) {
        validate(parts);
        List<T> blocks = new ArrayList<>(parts.size());
        for (WeightedBlock<T> part : parts) {
            blocks.add(part.block());
        }
        return List.copyOf(blocks);
    }

    private static <T> double[] cumulativeWeightsOf(List<WeightedBlock<T>> parts) {
        double total = 0.0;
        for (WeightedBlock<T> part : parts) {
            total += part.weight();
        }
        double[] cumulative = new double[parts.size()];
        double sum = 0.0;
        for (int i = 0; i < cumulative.length; i++) {
            sum += parts.get(i).weight();
            cumulative[i] = sum / total;
        }
        // Pinning the final entry to 1 removes rounding drift, so any position below 1 always maps
        // to an index.
        cumulative[cumulative.length - 1] = 1.0;
        return cumulative;
    }

    private static <T> void validate(List<WeightedBlock<T>> parts) {
        if (parts.isEmpty()) {
            throw new IllegalArgumentException("A palette needs at least one block.");
        }
        if (parts.size() > MAX_BLOCKS) {
            throw new IllegalArgumentException(
                "A palette can have at most " + MAX_BLOCKS + " blocks, got " + parts.size() + ".");
        }
        for (WeightedBlock<T> part : parts) {
            double weight = part.weight();
            // The negated test also rejects NaN, which fails every comparison.
            if (!(weight > 0.0) || Double.isInfinite(weight)) {
                throw new IllegalArgumentException(
                    "Palette weights must be positive numbers, got " + weight + ".");
            }
        }
    }
}
