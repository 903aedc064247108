package com.zentafen.fundamental.api.field;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A contributor to the essence field.
 *
 * <p>Implementations register through {@link Field#registerProvider} from a mod
 * constructor.
 */
public interface EssenceProvider {
  int REACH = 16;

  /** Stable identity, for example {@code fundamental:tag}. */
  ResourceLocation id();

  /**
   * The cheap gate for chunk scanning: the engine tests sections with
   * {@code section.maybeHas} against all providers, so this must stay cheap.
   * The default matches no states, so a provider may override {@link #contribute}
   * alone and still participate in the field.
   */
  default boolean isSource(BlockState state) {
    // This runs against section palettes for every chunk scan and on every neighbour notify, so it
    // should stay a plain state test.
    return false;
  }

  /**
   * Adds this provider's influence at {@code sample} into {@code out}, given the
   * source blocks it designated in the surrounding loaded chunks.
   */
  void contribute(ServerLevel level, BlockPos sample, List<SourceBlock> chunkSources, Contribution out);

  /** Influence at squared distance: full strength beside the source, half at a squared distance of 16. */
  static float falloff(float strength, double distSq) {
    // With strength 0.8, distSq 0 gives 0.8, distSq 16 gives 0.4 and distSq 48 gives 0.2. It never
    // reaches zero at any distance, so callers must bound the range themselves.
    return (float) (strength / (1.0 + distSq / 16.0));
  }
}
