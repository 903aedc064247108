package com.zentafen.fundamental;

import com.mojang.logging.LogUtils;
import com.zentafen.fundamental.api.chaos.Chaos;
import com.zentafen.fundamental.api.field.Field;
import com.zentafen.fundamental.api.field.Resonance;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.slf4j.Logger;

/**
 * Timing benches for the field sample and the chaos spread. Off in normal test runs; setting the
 * environment variable {@code FUNDAMENTALMAGIC_BENCH=1} turns them on.
 *
 * <p>Times are taken with nanoTime around the calls, in microseconds or milliseconds, and they are
 * noisy: read them as "about this", never as a budget. What is being measured:
 * <ul>
 *   <li>{@code sample}: on an empty floor, with 1024 mud sources, with 9216 mud sources, and with
 *       1000 live boosts.</li>
 *   <li>Dropping the 3x3 cache forces nine chunk rescans on one sample.</li>
 *   <li>Chaos spread: worked over the chunks that hold any chaos. Real chunks are loaded outside the
 *       timed region so {@code getChunkNow} finds them.</li>
 * </ul>
 */
@GameTestHolder(FundamentalMagic.MODID)
@PrefixGameTestTemplate(false)
public class FundamentalMagicBench {
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Read once at class load; only the exact value "1" turns the benches on.
     */
    private static final boolean ON = "1".equals(System.getenv("FUNDAMENTALMAGIC_BENCH"));

    @GameTest(template = "arena", timeoutTicks = 20, batch = "bench_field")
    public static void benchField(GameTestHelper helper) {
        // With benches off the test passes at once, so normal runs are not slowed.
        if (!ON) {
            helper.succeed();
            return;
        }
        ServerLevel level = helper.getLevel();
        // Far from spawn, far from the arena: nothing here but what we put there.
        BlockPos base = new BlockPos(2_000_000, 80, 2_000_000);
        // Load a 5x5 of chunks around base once, outside the timed region, so every scan below
        // reads real chunks through getChunkNow.
        load(level, new ChunkPos(base), 2);

        // An empty floor: what one sample costs on the way to "nothing here".
        for (int x = -16; x < 32; x++) for (int z = -16; z < 32; z++) for (int y = 0; y < 4; y++) {
            // Flag 2 sends the change to clients without neighbour updates, keeping setup cheap
            // and leaving the floor as placed.
            level.setBlock(base.offset(x, y - 4, z), Blocks.AIR.defaultBlockState(), 2);
        }
        BlockPos at = base.offset(8, 0, 8);
        // Drops the cache so the warm-up loop below fills it from a fresh scan.
        Field.invalidate(level, new ChunkPos(at));
        int n = 20_000;
        // Warm-up: 2000 untimed samples fill the cache before timing starts.
        for (int i = 0; i < 2000; i++) Field.sample(level, at.offset(i % 16, 0, (i / 16) % 16));
        long t = System.nanoTime();
        // i % 16 and (i / 16) % 16 walk all 256 columns of one chunk, so every sample stays inside
        // the warm 3x3.
        for (int i = 0; i < n; i++) Field.sample(level, at.offset(i % 16, 0, (i / 16) % 16));
        log("sample, warm cache, empty field: %.1f us", (System.nanoTime() - t) / 1000.0 / n);

        // Dropping the 3x3 cache costs nine scans of bare chunks.
        t = System.nanoTime();
        // Each round drops nine chunks and samples once, so the time is about nine bare scans.
        for (int i = 0; i < 200; i++) {
            invalidate9(level, at);
            Field.sample(level, at);
        }
        log("sample after dropping the 3x3 cache (nine chunk scans), empty chunks: %.1f us",
                (System.nanoTime() - t) / 1000.0 / 200);

        // A mud floor: 16x16 columns to a depth of four are 1024 mud sources.
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = 0; y < 4; y++) {
            level.setBlock(base.offset(x, y - 4, z), Blocks.MUD.defaultBlockState(), 2);
        }
        // Drop the cache and sample once, so the timed loop sees a warm cache over the new mud.
        invalidate9(level, at);
        Field.sample(level, at);
        t = System.nanoTime();
        for (int i = 0; i < n; i++) Field.sample(level, at.offset(i % 16, 0, (i / 16) % 16));
        log("sample, warm cache, 1024 mud sources nearby: %.1f us", (System.nanoTime() - t) / 1000.0 / n);

        // Worst case: drop the cache every sample and pay nine scans on top.
        t = System.nanoTime();
        for (int i = 0; i < 200; i++) {
            invalidate9(level, at);
            Field.sample(level, at);
        }
        log("sample after dropping the cache, 1024 mud sources nearby: %.1f us",
                (System.nanoTime() - t) / 1000.0 / 200);

        // An overlay refresh: a 7x7x3 grid of samples over a mud floor filling the 3x3, warm cache.
        for (int x = -16; x < 32; x++) for (int z = -16; z < 32; z++) for (int y = 0; y < 4; y++) {
            // 48x48 columns four deep: 2304 x 4 = 9216 mud blocks filling the 3x3 of chunks.
            level.setBlock(base.offset(x, y - 4, z), Blocks.MUD.defaultBlockState(), 2);
        }
        invalidate9(level, at);
        Field.sample(level, at);
        t = System.nanoTime();
        int grids = 50;
        for (int g = 0; g < grids; g++) {
            // Steps of 2 over -6..6 give 7 by 7, and dy over -2..2 gives 3: 7 x 7 x 3 = 147
            // samples a grid.
            for (int dx = -6; dx <= 6; dx += 2) {
                for (int dz = -6; dz <= 6; dz += 2) {
                    for (int dy = -2; dy <= 2; dy += 2) {
                        Field.sample(level, at.offset(dx, dy, dz));
                    }
                }
            }
        }
        log("overlay refresh (147 samples), 9216 mud sources in the 3x3, warm cache: %.2f ms",
                (System.nanoTime() - t) / 1_000_000.0 / grids);

        // Live boosts: every sample walks the live list. 10% and 6000 ticks keep all 1000 of them
        // alive through the timed loop.
        for (int i = 0; i < 1000; i++) {
            // 1000 boosts on a 40-wide grid: x spans -20..19 and z spans -12..12 around at.
            Field.boost(level, at.offset(i % 40 - 20, 0, i / 40 - 12), 0.1F, Resonance.ARCANE, 6000);
        }
        t = System.nanoTime();
        for (int i = 0; i < n; i++) Field.sample(level, at.offset(i % 16, 0, (i / 16) % 16));
        log("sample, warm cache, 1024 mud sources and 1000 live boosts: %.1f us",
                (System.nanoTime() - t) / 1000.0 / n);
        helper.succeed();
    }

    @GameTest(template = "arena", timeoutTicks = 20, batch = "bench_chaos")
    public static void benchChaos(GameTestHelper helper) {
        if (!ON) {
            helper.succeed();
            return;
        }
        ServerLevel level = helper.getLevel();
        ChunkPos centre = new ChunkPos(new BlockPos(-2_000_000, 0, -2_000_000));
        // Radius 20 gives a 41x41 square, 1681 chunks, more than SPREAD_BUDGET, so each pass is
        // capped.
        int radius = 20; // 41x41 = 1681 chunks
        long t = System.nanoTime();
        load(level, centre, radius);
        log("loaded %d chunks in %.0f ms (setup, not engine work)",
                (2 * radius + 1) * (2 * radius + 1), (System.nanoTime() - t) / 1_000_000.0);

        // Give everything a little chaos so every chunk in range is work.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Amounts run 10..73, varied by position, so neighbours differ and spread has flow
                // to move.
                Chaos.add(level, new ChunkPos(centre.x + dx, centre.z + dz).getWorldPosition(),
                        10f + ((dx * 31 + dz * 17) & 63));
            }
        }
        BlockPos middle = centre.getWorldPosition();
        // Radius + 30 reaches past the loaded square, so the total also counts chaos that spread
        // outward.
        float before = Chaos.totalForTest(level, middle, radius + 30);
        int active = Chaos.activeChunks(level).length;

        int passes = 50;
        t = System.nanoTime();
        for (int i = 0; i < passes; i++) Chaos.spread(level);
        double perPass = (System.nanoTime() - t) / 1_000_000.0 / passes;
        float after = Chaos.totalForTest(level, middle, radius + 30);
        log("chaos spread: %d active chunks (budget %d a pass), %.3f ms a pass, one pass every %d ticks; total %.3f -> %.3f",
                active, Chaos.SPREAD_BUDGET, perPass, Chaos.SPREAD_INTERVAL, before, after);

        // The cost of one block lookup: four chunk reads.
        t = System.nanoTime();
        // Each lookup blends four chunks through inChunk.
        for (int i = 0; i < 10_000; i++) Chaos.at(level, middle.offset(i % 64, 0, (i / 64) % 64));
        log("chaos at a block (four chunk reads): %.2f us", (System.nanoTime() - t) / 1000.0 / 10_000);

        // Erases the chaos so later tests on the same server start from none.
        Chaos.clearForTest(level, middle, radius + 30);
        helper.succeed();
    }

    private static void load(ServerLevel level, ChunkPos centre, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // The true flag loads or generates the chunk to FULL, so getChunkNow finds it
                // later.
                level.getChunk(centre.x + dx, centre.z + dz, ChunkStatus.FULL, true);
            }
        }
    }

    private static void invalidate9(ServerLevel level, BlockPos at) {
        ChunkPos c = new ChunkPos(at);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                Field.invalidate(level, new ChunkPos(c.x + dx, c.z + dz));
            }
        }
    }

    private static void log(String format, Object... args) {
        LOG.info("[bench] " + String.format(Locale.ROOT, format, args));
    }
}
