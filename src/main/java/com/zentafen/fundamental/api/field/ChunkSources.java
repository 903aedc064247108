package com.zentafen.fundamental.api.field;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

/**
 * Precomputed source positions for one chunk, bucketed by
 * {@link EssenceProvider}.
 *
 * <p>Chunks without sources are cached like every other, as an empty shell.
 */
record ChunkSources(Map<EssenceProvider, List<SourceBlock>> byProvider, LongOpenHashSet positions, long builtAtTick) {
  /**
   * Flattens every provider's sources into packed positions. A block that two providers designate
   * is stored once, because the set ignores duplicates.
   */
  static ChunkSources of(Map<EssenceProvider, List<SourceBlock>> byProvider, long builtAtTick) {
    LongOpenHashSet positions = new LongOpenHashSet();
    for (List<SourceBlock> sources : byProvider.values()) {
      for (SourceBlock source : sources) {
        positions.add(source.pos().asLong());
      }
    }
    return new ChunkSources(byProvider, positions, builtAtTick);
  }
  /** {@code true} when {@code pos} is one of this chunk's source blocks. */
  boolean holds(BlockPos pos) {
    // Membership goes by packed position alone, so the block's current state plays no part.
    return positions.contains(pos.asLong());
  }
}
