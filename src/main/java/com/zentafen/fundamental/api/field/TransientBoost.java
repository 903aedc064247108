package com.zentafen.fundamental.api.field;

import net.minecraft.core.BlockPos;

/** A temporary boost layered over the static field until {@code untilTick}. */
record TransientBoost(BlockPos pos, float strength, Resonance resonance, long untilTick, int ticks) {}
