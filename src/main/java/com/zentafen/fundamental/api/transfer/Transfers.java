package com.zentafen.fundamental.api.transfer;

import com.zentafen.fundamental.api.MagicSource;
import com.zentafen.fundamental.api.chaos.Chaos;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;

/**
 * Neutral movement between {@link EssenceStore}s: efficiency loss plus chaos.
 *
 * <p>{@code rate = clamp(efficiency, 0, 1)}. The amount taken from the source is limited by
 * simulating the insert into the sink, then the extract is committed and the result inserted.
 * Whatever left the source but did not arrive is reported as lost; chaos is made from
 * everything that left the source. Negative amounts are treated as zero.
 */
public final class Transfers {
    private Transfers() {
    }

    /**
     * The returned receipt keeps requested == moved + rejected + lost; chaosMade is whatever
     * Chaos.add returned, or 0 when chaosPerEssence is not positive.
     */
    public static Transfer move(ServerLevel level, MagicSource source, EssenceStore from,
            EssenceStore to, float amount, float efficiency, float chaosPerEssence) {
        float requested = Math.max(0f, amount);
        float rate = Mth.clamp(efficiency, 0f, 1f);
        // Limit what leaves the source to what the sink would accept after the loss.
        float limit = from.extract(requested, true);
        // With rate 0 nothing can arrive, so the whole simulated extract leaves the source and is
        // all lost.
        float toTake = limit;
        if (rate > 0f) {
            float moved = to.insert(limit * rate, true);
            // The sink's simulated accept is scaled back up to source units. Example: rate 0.5,
            // limit 10, sink takes 3, so toTake = min(10, 6) = 6.
            toTake = Math.min(limit, moved / rate);
        }
        // Committed extract may still return less than toTake; everything after this uses the real
        // amount.
        float left = from.extract(toTake, false);
        float accepted = rate > 0f ? to.insert(left * rate, false) : 0f;
        // Chaos is charged on all that left the source, including the lost part.
        float made = chaosPerEssence > 0f ? Chaos.add(level, source.origin(), left * chaosPerEssence) : 0f;
        // In the example: moved 3, rejected requested - 6, lost 6 - 3 = 3.
        return new Transfer(requested, accepted, requested - left, left - accepted, made);
    }
}
