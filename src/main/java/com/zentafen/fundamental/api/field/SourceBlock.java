package com.zentafen.fundamental.api.field;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A source block in a chunk, pre-filtered by the engine's cheap state gate. */
public record SourceBlock(BlockPos pos, BlockState state) {}
