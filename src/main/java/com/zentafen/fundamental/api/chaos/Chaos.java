package com.zentafen.fundamental.api.chaos;

import com.zentafen.fundamental.FundamentalMagic;

import it.unimi.dsi.fastutil.longs.Long2FloatMap;
import it.unimi.dsi.fastutil.longs.Long2FloatOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongListIterator;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Corruption as a per-chunk level of chaos.
 *
 * <p>Chaos is held in a chunk attachment ({@link FundamentalMagic#CHAOS}) and only exists in loaded
 * chunks: adding to an unloaded chunk does nothing.
 *
 * <ul>
 *   <li><b>Stability</b> ({@link #stabilityLoss}) is the cost local chaos puts on a cast, rising
 *       towards {@link #STABILITY_LOSS}.</li>
 *   <li><b>Spread</b> ({@link #spread}) moves a small share of the difference from a chunk into each
 *       loaded orthogonal neighbour holding less, every {@link #SPREAD_INTERVAL} ticks.</li>
 * </ul>
 *
 * <p>Work is bounded by activity, not load: only chunks holding any chaos are tracked, and the spread
 * works at most {@link #SPREAD_BUDGET} of those a pass, least-recently-worked first.
 */
public final class Chaos {
    private Chaos() {
    }

    /**
     * The chaos level at which the stability loss reaches half its ceiling:
     * {@code loss = LOSS * chaos / (chaos + SCALE)}.
     */
    public static final float STABILITY_SCALE = 100F;

    /** The ceiling on what stability can cost a caster. */
    public static final float STABILITY_LOSS = 0.80F;

    /** Ticks between spread passes. */
    public static final int SPREAD_INTERVAL = 200;

    /** The share of a chunk pair's chaos difference that moves each spread pass. */
    public static final float SPREAD_SHARE = 0.002F;

    /** Most chunks worked per pass. */
    public static final int SPREAD_BUDGET = 256;

    /** Chaos at or below this keeps a chunk out of the active set. */
    private static final float NOTHING = 0.001F;

    /** The four orthogonal neighbours a chunk spreads into. */
    private static final int[][] NEIGHBOURS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    /**
     * Per dimension, the loaded chunks holding chaos, in insertion order so the least recently worked
     * come first.
     */
    private static final Map<ResourceKey<Level>, LongLinkedOpenHashSet> ACTIVE = new HashMap<>();

    private static boolean wired;

    /** The chaos level of one chunk; 0 if it is not loaded or holds none. */
    public static float inChunk(ServerLevel level, ChunkPos chunk) {
        // getChunkNow never loads a chunk; an unloaded chunk reads as 0.
        LevelChunk loaded = level.getChunkSource().getChunkNow(chunk.x, chunk.z);
        return loaded == null ? 0F : held(loaded);
    }

    /**
     * The chaos at a block: a bilinear blend of the levels of the four nearest chunks, anchored at
     * chunk centres.
     */
    public static float at(ServerLevel level, BlockPos pos) {
        // Shifting by 8 anchors values at chunk centres: block 8 gives cx 0.03, so chunk 0 weighs
        // nearly fully.
        double cx = (pos.getX() + 0.5 - 8.0) / 16.0;
        double cz = (pos.getZ() + 0.5 - 8.0) / 16.0;
        // floor, not a cast, so negative coordinates pick the chunk to the west or north.
        int x = (int) Math.floor(cx);
        int z = (int) Math.floor(cz);
        float tx = (float) (cx - x);
        float tz = (float) (cz - z);
        float a = inChunk(level, new ChunkPos(x, z));
        float b = inChunk(level, new ChunkPos(x + 1, z));
        float c = inChunk(level, new ChunkPos(x, z + 1));
        float d = inChunk(level, new ChunkPos(x + 1, z + 1));
        return (a * (1 - tx) + b * tx) * (1 - tz) + (c * (1 - tx) + d * tx) * tz;
    }

    private static LongLinkedOpenHashSet active(ServerLevel level) {
        return ACTIVE.computeIfAbsent(level.dimension(), r -> new LongLinkedOpenHashSet());
    }

    /**
     * Adds chaos to the chunk holding a block.
     *
     * @return how much actually landed ({@code 0} if the amount is not positive or the chunk is not
     *         loaded)
     */
    public static float add(ServerLevel level, BlockPos pos, float amount) {
        return amount <= 0 ? 0 : addToChunk(level, new ChunkPos(pos), amount);
    }

    /**
     * Removes up to {@code amount} from the chunk holding a block and returns how much was removed.
     * A chunk never goes below zero.
     */
    public static float take(ServerLevel level, BlockPos pos, float amount) {
        float have = inChunk(level, new ChunkPos(pos));
        // Clamps to 0..have: a negative amount takes nothing, and 5 asked of 3 held takes 3.
        float removed = Math.min(have, Math.max(0, amount));
        addToChunk(level, new ChunkPos(pos), -removed);
        return removed;
    }

    private static float addToChunk(ServerLevel level, ChunkPos chunk, float amount) {
        LevelChunk loaded = level.getChunkSource().getChunkNow(chunk.x, chunk.z);
        if (loaded == null || amount == 0) return 0;
        float before = held(loaded);
        // A chunk never drops below zero; the return value is the change actually made.
        float after = Math.max(0, before + amount);
        loaded.setData(FundamentalMagic.CHAOS, after);
        // Marks the chunk unsaved so the new level is written with the chunk.
        loaded.setUnsaved(true);
        // Tracking follows the stored value: above NOTHING the chunk is kept in the set, at or
        // below it the chunk is dropped.
        if (after > NOTHING) {
            active(level).add(chunk.toLong());
        } else {
            active(level).remove(chunk.toLong());
        }
        return after - before;
    }

    /**
     * The stability cost for a cast under this much local chaos: half of {@link #STABILITY_LOSS} at
     * {@link #STABILITY_SCALE}, approaching {@link #STABILITY_LOSS} as chaos grows.
     */
    public static float stabilityLoss(float chaos) {
        // For example, chaos 100 gives 0.8 x 100 / 200 = 0.4, and chaos 300 gives 0.6.
        return STABILITY_LOSS * chaos / (chaos + STABILITY_SCALE);
    }

    /** {@code chaos / (chaos + STABILITY_SCALE)}: 0 for no chaos, approaching 1 as chaos grows. */
    public static float share(float chaos) {
        return chaos / (chaos + STABILITY_SCALE);
    }

    /**
     * Emits chaos made at a block: {@code bodyShare} of it is offered to the registered
     * {@link ChaosBody} of the caster, which returns how much it took; the rest lands on the chunk.
     *
     * <p>No body {@linkplain ChaosBodies#register registered} -> all of it goes to the chunk.
     *
     * @param bodyShare the fraction offered to the body, clamped to 0..1
     * @return how much landed on the chunk
     */
    public static float emit(ServerLevel level, BlockPos pos, @Nullable Player body,
            float made, float bodyShare) {
        if (made <= 0) return 0;
        float onBody = 0;
        float share = Mth.clamp(bodyShare, 0f, 1f);
        if (body != null && share > 0 && ChaosBodies.get().isPresent()) {
            // Only made x share is offered to the body; the rest always goes to the chunk.
            onBody = ChaosBodies.get().get().add(body, made * share);
            // Chaos the body did not take is the world's.
            onBody = Mth.clamp(onBody, 0, made);
        }
        return add(level, pos, made - onBody);
    }

    /**
     * Adds chaos straight to a chunk. Does nothing for amounts that are not positive.
     */
    public static void absorbLegacy(ServerLevel level, LevelChunk chunk, float amount) {
        if (amount <= 0) return;
        // No max with zero is needed here, since the amount is positive.
        float after = held(chunk) + amount;
        chunk.setData(FundamentalMagic.CHAOS, after);
        chunk.setUnsaved(true);
        if (after > NOTHING) active(level).add(chunk.getPos().toLong());
    }

    private static float held(LevelChunk chunk) {
        return chunk.hasData(FundamentalMagic.CHAOS) ? chunk.getData(FundamentalMagic.CHAOS) : 0F;
    }

    /* ---------------------------------------------------------------------------------------- */
    /* the spreading rule                                                                       */
    /* ---------------------------------------------------------------------------------------- */

    static void onLevelTick(LevelTickEvent.Post event) {
        // Runs on game times divisible by 200, so each server level spreads once every 200 ticks.
        if (event.getLevel() instanceof ServerLevel level && level.getGameTime() % SPREAD_INTERVAL == 0) {
            spread(level);
        }
    }

    /** One pass, at most {@link #SPREAD_BUDGET} chunks. Public so tests can force a pass. */
    public static void spread(ServerLevel level) {
        spread(level, SPREAD_BUDGET);
    }

    /**
     * One pass, at most {@code maxChunks} chunks. The pass works only the chunks that hold chaos,
     * least recently worked first.
     *
     * <p>Deltas are computed in one pass against the levels as read, and written in a second - a
     * scheme that updated each chunk as it went would let the iteration order decide where chaos
     * flows.
     */
    public static void spread(ServerLevel level, int maxChunks) {
        LongLinkedOpenHashSet active = ACTIVE.get(level.dimension());
        if (active == null || active.isEmpty()) return;
        // A pass works no more than the set holds.
        int budget = Math.min(maxChunks, active.size());
        long[] worked = new long[budget];
        int i = 0;
        // Takes the first budget keys, the least recently worked.
        for (LongListIterator it = active.iterator(); i < budget; i++) {
            worked[i] = it.nextLong();
        }
        Long2FloatOpenHashMap delta = new Long2FloatOpenHashMap();
        for (long key : worked) {
            ChunkPos from = new ChunkPos(key);
            float here = inChunk(level, from);
            for (int[] step : NEIGHBOURS) {
                ChunkPos to = new ChunkPos(from.x + step[0], from.z + step[1]);
                // Only flow into loaded chunks.
                if (level.getChunkSource().getChunkNow(to.x, to.z) == null) continue;
                float there = inChunk(level, to);
                // Differences this small are not worth moving.
                if (here - there > NOTHING * 10) {
                    // A difference of 50 moves 0.1 each pass.
                    float flow = SPREAD_SHARE * (here - there);
                    delta.addTo(key, -flow);
                    delta.addTo(to.toLong(), flow);
                }
            }
        }
        for (Long2FloatMap.Entry e : delta.long2FloatEntrySet()) {
            // Written after every delta is computed, so each flow is based on the levels read at
            // the start of the pass.
            addToChunk(level, new ChunkPos(e.getLongKey()), e.getFloatValue());
        }
        // Mark the chunks we worked as recently-touched.
        for (long key : worked) {
            // Moving worked chunks to the end rotates the set, so over later passes every active
            // chunk gets worked.
            if (active.contains(key)) active.addAndMoveToLast(key);
        }
    }

    /** The chunks currently carrying any chaos, in this level - what the tests and the budget look at. */
    public static long[] activeChunks(ServerLevel level) {
        LongLinkedOpenHashSet active = ACTIVE.get(level.dimension());
        return active == null ? new long[0] : active.toLongArray();
    }

    static void onChunkLoad(ChunkEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
            // Puts chaos saved with a chunk back in the set when the chunk loads.
            if (held(chunk) > NOTHING) active(level).add(chunk.getPos().toLong());
        }
    }

    static void onChunkUnload(ChunkEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            LongLinkedOpenHashSet active = ACTIVE.get(level.dimension());
            if (active != null) active.remove(event.getChunk().getPos().toLong());
        }
    }

    static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) ACTIVE.remove(level.dimension());
    }

    /**
     * Erases chaos on a square of chunks around a block - for tests that share one server, and only for them.
     */
    public static void clearForTest(ServerLevel level, BlockPos pos, int radius) {
        int cx = SectionPos.blockToSectionCoord(pos.getX());
        int cz = SectionPos.blockToSectionCoord(pos.getZ());
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                ChunkPos chunk = new ChunkPos(cx + x, cz + z);
                addToChunk(level, chunk, -inChunk(level, chunk));
            }
        }
    }

    /**
     * The chaos stored across a square of chunks around a block - for tests that share one server;
     * in play, ask {@link #inChunk} or {@link #at}.
     */
    public static float totalForTest(ServerLevel level, BlockPos pos, int radius) {
        int cx = SectionPos.blockToSectionCoord(pos.getX());
        int cz = SectionPos.blockToSectionCoord(pos.getZ());
        float total = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                total += inChunk(level, new ChunkPos(cx + x, cz + z));
            }
        }
        return total;
    }

    /**
     * Wire the lifecycle listeners. Called exactly once from {@link FundamentalMagic}'s constructor.
     */
    public static void wire(IEventBus gameBus) {
        // A second wire would register every listener twice; this guard throws instead.
        if (wired) throw new IllegalStateException("Chaos is already wired");
        wired = true;
        gameBus.addListener(Chaos::onLevelTick);
        gameBus.addListener(Chaos::onChunkLoad);
        gameBus.addListener(Chaos::onChunkUnload);
        gameBus.addListener(Chaos::onLevelUnload);
    }
}
