package com.zentafen.fundamental.api.field;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Per-block data map: how strong a source reads and which resonance it leans.
 *
 * <p>On the {@link Sources#STRENGTH} data map. {@code strength} measures the
 * source's pull on its surroundings, {@code resonance} the quality it leans.
 * Blocks with no data map entry read as {@link #DEFAULT}.
 *
 * @param strength 0 to 1: the source's pull
 * @param resonance the quality this source leans toward
 */
public record SourceStrength(float strength, Resonance resonance) {
  /** The default for an unmapped source block. */
  public static final SourceStrength DEFAULT = new SourceStrength(0.2F, Resonance.ARCANE);

  /**
   * A strength outside 0 to 1 fails to decode rather than being clamped. A missing resonance reads
   * as ARCANE, so an entry with only strength 0.2 decodes equal to DEFAULT.
   */
  public static final Codec<SourceStrength> CODEC = RecordCodecBuilder.create(instance -> instance
      .group(
          Codec.floatRange(0.0F, 1.0F).fieldOf("strength").forGetter(SourceStrength::strength),
          Resonance.CODEC.optionalFieldOf("resonance", Resonance.ARCANE).forGetter(SourceStrength::resonance))
      .apply(instance, SourceStrength::new));
}
