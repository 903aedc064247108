// Stand-in for Minecraft's SimplexNoise (Minecraft cannot be had here): a deterministic 3D simplex noise
// from JNoise, seeded from the random source. It does not reproduce the game's own values.
package net.minecraft.world.level.levelgen.synth;

import de.articdive.jnoise.generators.noisegen.opensimplex.FastSimplexNoiseGenerator;

import net.minecraft.util.RandomSource;

public class SimplexNoise {
    private final FastSimplexNoiseGenerator noise;

    public SimplexNoise(RandomSource random) {
        this.noise = FastSimplexNoiseGenerator.newBuilder().setSeed(random.nextLong()).build();
    }

    public double getValue(double x, double y, double z) {
        return noise.evaluateNoise(x, y, z);
    }
}
