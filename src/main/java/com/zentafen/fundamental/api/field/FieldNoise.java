package com.zentafen.fundamental.api.field;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * Deterministic large-scale ripple layered over the essence field.
 *
 * <p>Never random, never per-frame: a function of world position and the world
 * seed, so sampling the same block twice reads the same value.
 */
public final class FieldNoise {
  /** Coordinate scale: one noise unit per 48 blocks. */
  private static final double SCALE = 1.0 / 48.0;

  private final SimplexNoise noise;

  /** @param worldSeed the server level seed; drives the permutation tables. */
  public FieldNoise(long worldSeed) {
    // The constant is mixed into the seed so the ripple draws a stream other than the bare world
    // seed's. The same world seed always gives the same ripple.
    this.noise = new SimplexNoise(RandomSource.create(worldSeed ^ 0x57494C44L /* WILD */));
  }

  /** The ripple at a block position, roughly in {@code [-1, 1]}. */
  public float at(int x, int y, int z) {
    return (float) noise.getValue(x * SCALE, y * SCALE, z * SCALE);
  }
}
