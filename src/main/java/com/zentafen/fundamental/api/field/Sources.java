package com.zentafen.fundamental.api.field;

import com.zentafen.fundamental.FundamentalMagic;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

/**
 * The source model: what makes a block a source and how strong it reads.
 * Depth-as-data lives in {@link SourceStrength}.
 */
public final class Sources {
  /** Blocks tagged as essence sources. */
  public static final TagKey<Block> ESSENCE_SOURCES =
      TagKey.create(Registries.BLOCK, FundamentalMagic.id("essence_sources"));

  /** Blocks tagged for the vernal family. */
  public static final TagKey<Block> VERNAL =
      TagKey.create(Registries.BLOCK, FundamentalMagic.id("vernal"));

  /**
   * How strong a known source block reads, and the quality it leans.
   */
  public static final DataMapType<Block, SourceStrength> STRENGTH = DataMapType
      .builder(FundamentalMagic.id("essence_strength"), Registries.BLOCK, SourceStrength.CODEC)
      .build();

  private Sources() {}

  /**
   * The data map entry for a block state's block, or {@link SourceStrength#DEFAULT}
   * when the block is unmapped.
   */
  public static SourceStrength strength(BlockState state) {
    // The data map is looked up per block, so every state of one block reads the same strength.
    // getData yields null for an unmapped block, and this method then returns DEFAULT, never null.
    SourceStrength strength = state.getBlockHolder().getData(STRENGTH);
    return strength == null ? SourceStrength.DEFAULT : strength;
  }
}
