package com.zentafen.fundamental.field;

import com.zentafen.fundamental.FundamentalMagic;
import com.zentafen.fundamental.api.field.Contribution;
import com.zentafen.fundamental.api.field.EssenceProvider;
import com.zentafen.fundamental.api.field.SourceBlock;
import com.zentafen.fundamental.api.field.SourceStrength;
import com.zentafen.fundamental.api.field.Sources;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Blocks tagged as essence sources contribute falloff intensity plus a <b>lean</b> vote
 * within 16 blocks. Sources within 8 blocks erode stability.
 */
public final class TaggedBlockProvider implements EssenceProvider {
    @Override
    public ResourceLocation id() {
        return FundamentalMagic.id("tagged_blocks");
    }

    @Override
    public boolean isSource(BlockState state) {
        return state.is(Sources.ESSENCE_SOURCES);
    }

    @Override
    public void contribute(ServerLevel level, BlockPos pos, List<SourceBlock> nearbySources, Contribution into) {
        // Number of sources within 8 blocks; it feeds the stability cost.
        int mass = 0;
        for (SourceBlock source : nearbySources) {
            double distSq = source.pos().distSqr(pos);
            // Squared distances avoid a square root: REACH is 16 blocks, so farther sources add
            // nothing.
            if (distSq > REACH * REACH) {
                continue;
            }
            SourceStrength strength = Sources.strength(source.state());
            float amount = EssenceProvider.falloff(strength.strength(), distSq);
            into.intensity += amount;
            into.lean(strength.resonance(), amount);
            // 64 is 8 blocks squared; these close sources also count toward mass.
            if (distSq <= 64.0) {
                mass++;
            }
        }
        // Each close source costs 0.08 stability, at most 0.5 in total.
        into.stabilityDelta -= Math.min(0.5f, 0.08f * mass);
    }
}
