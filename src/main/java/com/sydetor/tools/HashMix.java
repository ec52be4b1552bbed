package com.sydetor.tools;

/** SplitMix64-style hashing of coordinates and a small seeded random stream. */
final class HashMix {
    private HashMix() {}

    /** The SplitMix64 finalizer. */
    static long mix(long z) {
        z = (z ^ (z >>> 30)) * -4658895280553007687L;
        z = (z ^ (z >>> 27)) * -7723592293110705685L;
        return z ^ (z >>> 31);
    }

    /** Four words into one hash. */
    static long hash4(long a, long b, long c, long d) {
        // Each word is multiplied by its own odd constant and mixed in turn, so swapping arguments
        // gives a different hash.
        return mix(mix(mix(mix(a * -7046029254386353131L + 7146057691288625177L) ^ b * -4417276706812531889L)
                ^ c * 1609587929392839161L) ^ d * -2960836687051489901L);
    }

    /** Uniform in [0, 1), from the top 53 bits of the hash. */
    static double hashDouble(long a, long b, long c, long d) {
        // Shifting out 11 bits leaves 53 bits, and the factor is 2^-53, so the result is below 1.
        return (hash4(a, b, c, d) >>> 11) * 1.1102230246251565e-16;
    }

    /** A seeded SplitMix64 stream. */
    static final class SplitRandom {
        private static final long GOLDEN = -7046029254386353131L;

        private long state;

        SplitRandom(long seed) {
            // The seed is mixed before use, so nearby seeds start from unrelated states.
            this.state = mix(seed ^ 0x5deece66dL);
        }

        long nextLong() {
            state += GOLDEN;
            return mix(state);
        }

        double nextDouble() {
            return (nextLong() >>> 11) * 1.1102230246251565e-16;
        }

        double nextDoubleBetween(double min, double max) {
            // Can return min but never max, except when min equals max.
            return min + (max - min) * nextDouble();
        }

        /** Inclusive of both ends; returns min when max is not above it. */
        int nextIntBetween(int min, int max) {
            long r = nextLong();
            // Widening to long keeps max - min + 1 from overflowing, and floorMod keeps a negative
            // r in range, so the full int range works.
            return max <= min ? min : min + (int) Math.floorMod(r, (long) max - min + 1L);
        }

        boolean chance(double p) {
            return nextDouble() < p;
        }
    }
}
