// Stand-in for Minecraft's RandomSource (Minecraft cannot be had here): a seeded, deterministic random.
package net.minecraft.util;

import java.util.Random;

public final class RandomSource extends Random {
    private RandomSource(long seed) {
        super(seed);
    }

    public static RandomSource create(long seed) {
        return new RandomSource(seed);
    }
}
