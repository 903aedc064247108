package com.zentafen.fundamental.api.field;

import java.util.Map;
import java.util.TreeMap;

/**
 * The providers' input to one sample: how strong the sources they saw are,
 * which resonances they lean, and how much they add to or cost field stability.
 *
 * <p>The API is additive: {@code intensity += e}, {@link #lean}, {@code stabilityDelta -= c}.
 * The engine clamps {@code intensity}, picks the heaviest resonance (ties by
 * {@link Resonance#ORDER}), and clamps merged stability.
 */
public final class Contribution {
  /** Summed source strength. */
  public float intensity;
  /** Per-resonance weight; the engine picks the heaviest, ties by {@link Resonance#ORDER}. */
  public final Map<Resonance, Float> weights = new TreeMap<>(Resonance.ORDER);
  /** Added to the sample's {@code 1.0} stability baseline; 0 means no opinion. */
  public float stabilityDelta;

  /** Applies a weighted lean toward {@code resonance}. */
  public void lean(Resonance resonance, float weight) {
    // Repeated leans on one resonance add up, so 0.3 then 0.2 gives 0.5. Negative weights are kept
    // here, and the sample's mixture drops any entry that does not end up positive.
    weights.merge(resonance, weight, Float::sum);
  }
}
