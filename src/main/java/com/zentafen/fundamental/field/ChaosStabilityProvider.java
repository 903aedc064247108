/*
 * Samples ambient chaos at the queried position and subtracts the matching stability loss from the
 * contribution, ignoring the nearby source blocks it is handed.
 */
package com.zentafen.fundamental.field;

import com.zentafen.fundamental.FundamentalMagic;
import com.zentafen.fundamental.api.chaos.Chaos;
import com.zentafen.fundamental.api.field.Contribution;
import com.zentafen.fundamental.api.field.EssenceProvider;
import com.zentafen.fundamental.api.field.SourceBlock;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

/**
 * Ambient chaos lowers stability.
 */
public final class ChaosStabilityProvider implements EssenceProvider {
    @Override
    public ResourceLocation id() {
        return FundamentalMagic.id("chaos");
    }

    @Override
    public void contribute(ServerLevel level, BlockPos pos, List<SourceBlock> nearbySources, Contribution into) {
        float ambient = Chaos.at(level, pos);
        // Subtracts rather than assigns, so this stacks with stability changes that other
        // providers put into the same contribution.
        into.stabilityDelta -= Chaos.stabilityLoss(ambient);
    }
}
