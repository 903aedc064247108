/*
 * Sums distance falloff from vernal-tagged blocks within 12 blocks of the queried position and
 * adds the capped total both as intensity and as a VERDANT lean; isSource picks out the
 * vernal-tagged states that count as sources.
 */
package com.zentafen.fundamental.field;

import com.zentafen.fundamental.FundamentalMagic;
import com.zentafen.fundamental.api.field.Contribution;
import com.zentafen.fundamental.api.field.EssenceProvider;
import com.zentafen.fundamental.api.field.Resonance;
import com.zentafen.fundamental.api.field.SourceBlock;
import com.zentafen.fundamental.api.field.Sources;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Vernal-tagged blocks within 12 blocks add a faint VERDANT intensity and lean,
 * capped at {@link #CAP} in total.
 */
public final class VernalProvider implements EssenceProvider {
    public static final float STRENGTH = 0.05f;
    public static final float CAP = 0.3f;

    @Override
    public ResourceLocation id() {
        return FundamentalMagic.id("vernal");
    }

    @Override
    public boolean isSource(BlockState state) {
        return state.is(Sources.VERNAL);
    }

    @Override
    public void contribute(ServerLevel level, BlockPos pos, List<SourceBlock> nearbySources, Contribution into) {
        float faintness = 0f;
        for (SourceBlock source : nearbySources) {
            double distSq = source.pos().distSqr(pos);
            // Comparing squared distances against 144 avoids a square root.
            if (distSq > 12.0 * 12.0) {
                continue;
            }
            faintness += EssenceProvider.falloff(STRENGTH, distSq);
            // Stops early once the cap is reached, since further sources could not change the
            // capped result.
            if (faintness >= CAP) {
                break;
            }
        }
        // The last addition can overshoot, so the total is clamped: a running 0.28 plus a 0.05
        // step reaches 0.33, which is kept at 0.3.
        float capped = Math.min(CAP, faintness);
        into.intensity += capped;
        into.lean(Resonance.VERDANT, capped);
    }
}
