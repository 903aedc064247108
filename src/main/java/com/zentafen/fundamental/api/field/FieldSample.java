package com.zentafen.fundamental.api.field;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * A merged reading of the field at one block: how much, which resonance, and how
 * stably.
 *
 * @param intensity 0 to 1: how much magic a block carries
 * @param resonance the dominant {@link Resonance}, by {@link Resonance#ORDER} on ties
 * @param stability 0 to 1: {@code 1.0} is a fully stable field
 * @param mixture every leaning resonance and its share of the blend, summing to one
 *        and including the dominant
 */
public record FieldSample(float intensity, Resonance resonance, float stability, Map<Resonance, Float> mixture) {
  /** A sample whose whole share is its dominant resonance. */
  public FieldSample(float intensity, Resonance resonance, float stability) {
    this(intensity, resonance, stability, Map.of(resonance, 1.0F));
  }

  /** The share of the blend that leans toward {@code of}; {@code 0} when no contributor did. */
  public float share(Resonance of) {
    return mixture.getOrDefault(of, 0.0F);
  }

  /** The normalised blend, or a sample wholly of {@code dominant} when nothing leaned. */
  static Map<Resonance, Float> shares(Map<Resonance, Float> weights, Resonance dominant) {
    // Only positive weights count toward the total. VERDANT 3, STORM 1 and DEEP -2 give VERDANT
    // 0.75, STORM 0.25 and no DEEP entry.
    float sum = 0.0F;
    for (float weight : weights.values()) {
      sum += Math.max(0.0F, weight);
    }
    // With no positive weight, the dominant takes the whole blend, so the mixture is never empty.
    if (sum <= 0.0F) {
      return Map.of(dominant, 1.0F);
    }
    Map<Resonance, Float> shares = new TreeMap<>(Resonance.ORDER);
    for (Map.Entry<Resonance, Float> entry : weights.entrySet()) {
      if (entry.getValue() > 0.0F) {
        shares.put(entry.getKey(), entry.getValue() / sum);
      }
    }
    return Collections.unmodifiableMap(shares);
  }
}
