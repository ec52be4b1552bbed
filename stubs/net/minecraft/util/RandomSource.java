// Stand-in for Minecraft's interface of this name: declares only what the mod calls (see README, stubs/).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** A plain pseudo-random source with a fresh seed. */
    static RandomSource create() {
        Random random = new Random();
        return new RandomSource() {
            @Override
            public float nextFloat() {
                return random.nextFloat();
            }

            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }
        };
    }

    float nextFloat();

    int nextInt(int bound);
}
