package com.zentafen.fundamental.api.field;

import com.zentafen.fundamental.EngineConfig;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

/**
 * The essence field: the single authoritative answer to
 * "what is the magic here, and how stable is it". Providers contribute; the
 * engine merges; everyone else asks.
 *
 * <h2>Lifecycle</h2>
 * <ol>
 *   <li>Mod constructors call {@link #registerProvider}.</li>
 *   <li>A {@code ServerAboutToStartEvent} listener locks the registry.</li>
 *   <li>The entrypoint calls {@link #wire} once onto the game bus.</li>
 * </ol>
 * Registering after the server starts throws.
 */
public final class Field {
  /**
   * Copy-on-write lets sample and scan iterate a fixed snapshot. Registration order is also the
   * order in which providers are polled.
   */
  private static final List<EssenceProvider> PROVIDERS = new CopyOnWriteArrayList<>();
  /** Per-chunk source positions, bucketed by provider. */
  private static final Map<ResourceKey<Level>, Long2ObjectOpenHashMap<ChunkSources>> CACHE = new HashMap<>();
  /** The merged 3x3 working set per centre chunk, rebuilt at most once per tick. */
  private static final Map<ResourceKey<Level>, Merged> MERGED = new HashMap<>();

  private static final class Merged {
    /**
     * Starts unequal to any tick the level reports, so the first lookup in a level always resets
     * byCentre.
     */
    long tick = -2305843009213693952L;
    final Long2ObjectOpenHashMap<Map<EssenceProvider, List<SourceBlock>>> byCentre =
        new Long2ObjectOpenHashMap<>();
  }
  private static final Map<ResourceKey<Level>, List<TransientBoost>> BOOSTS = new HashMap<>();
  /** A live boost drains at most this much stability while it runs. */
  private static final float BOOST_STABILITY_COST = 0.1F;
  /** Large-scale synth-noise ripple layered over the sampled value; deterministic. */
  private static final Map<ResourceKey<Level>, FieldNoise> NOISE = new HashMap<>();
  /**
   * When non-null, sample returns at once: no providers, boosts or noise are consulted, and
   * stability is 1.
   */
  private static Float pinnedIntensity;
  private static Resonance pinnedResonance = Resonance.DEEP;
  private static boolean closed;
  private static boolean wired;

  private Field() {}

  /**
   * Registers a provider. Call from a mod constructor, before the server starts.
   *
   * @throws IllegalStateException after the registry is locked, or on a duplicate
   *         {@link EssenceProvider#id()}
   */
  public static void registerProvider(EssenceProvider provider) {
    if (closed) {
      throw new IllegalStateException("Field providers are closed once a server starts; "
          + "register " + provider.id() + " from a mod constructor");
    }
    // Ids compare by equals, so a second instance with an existing id is rejected.
    for (EssenceProvider existing : PROVIDERS) {
      if (existing.id().equals(provider.id())) {
        throw new IllegalStateException("Field provider " + provider.id() + " is already registered");
      }
    }
    PROVIDERS.add(provider);
  }

  /** The registered providers in registration order. */
  public static List<EssenceProvider> providers() {
    // Returns a copy, so callers cannot add to the registry behind the closed check.
    return List.copyOf(PROVIDERS);
  }

  /**
   * Samples the field at {@code pos}: poll each provider, add live boosts,
   * overlay synth-noise, merge.
   */
  public static FieldSample sample(ServerLevel level, BlockPos pos) {
    if (pinnedIntensity != null) {
      return new FieldSample(pinnedIntensity, pinnedResonance, 1.0F);
    }
    Contribution total = new Contribution();
    Map<EssenceProvider, List<SourceBlock>> nearby = nearbySources(level, pos);
    for (EssenceProvider provider : PROVIDERS) {
      // Providers with nothing in range still run, with an empty list, so a provider that never
      // designates sources still contributes.
      provider.contribute(level, pos, nearby.getOrDefault(provider, List.of()), total);
    }
    long now = level.getGameTime();
    List<TransientBoost> boosts = BOOSTS.get(level.dimension());
    if (boosts != null) {
      // Expired boosts are dropped on read as well as on add, so they do not linger in a level
      // where nothing boosts again.
      boosts.removeIf(boost -> boost.untilTick() <= now);
      for (TransientBoost boost : boosts) {
        double distSq = boost.pos().distSqr(pos);
        // 144 is a 12-block radius. At that edge, falloff gives one tenth of the strength.
        if (distSq <= 144.0) {
          // Strength 1 at distSq 16 with 30 of 60 ticks left gives 0.5 × 0.5 = 0.25.
          float share = EssenceProvider.falloff(boost.strength(), distSq)
              * (boost.untilTick() - now) / boost.ticks();
          total.intensity += share;
          // A negative share lowers intensity without leaning any resonance.
          if (share > 0.0F) {
            total.lean(boost.resonance(), share);
          }
          // Each boost in range costs at most 0.1 stability, whatever the sign of its share.
          total.stabilityDelta -= Math.min(BOOST_STABILITY_COST, Math.abs(share));
        }
      }
    }
    // The noise is built lazily per level from the level seed, so repeated samples of one block
    // agree.
    float ripple = NOISE.computeIfAbsent(level.dimension(), key -> new FieldNoise(level.getSeed()))
        .at(pos.getX(), pos.getY(), pos.getZ());
    // The ripple shifts intensity by up to about 0.15 before the clamp to 0–1.
    float intensity = Mth.clamp(total.intensity + 0.15F * ripple, 0.0F, 1.0F);
    Resonance resonance = Resonance.DEEP;
    // Only a strictly greater weight replaces the current best, and the TreeMap iterates in
    // Resonance.ORDER, so lower precedence wins ties. With no weights, DEEP stays.
    float best = -1.0F;
    for (Map.Entry<Resonance, Float> entry : total.weights.entrySet()) {
      if (entry.getValue() > best) {
        best = entry.getValue();
        resonance = entry.getKey();
      }
    }
    // A full ripple costs another 0.1 stability. A delta of -0.3 with a ripple of 0.5 gives 1 -
    // 0.3 - 0.05 = 0.65.
    float stability = Mth.clamp(1.0F + total.stabilityDelta - BOOST_STABILITY_COST * Math.abs(ripple), 0.0F, 1.0F);
    return new FieldSample(intensity, resonance, stability, FieldSample.shares(total.weights, resonance));
  }

  /** A live effect layered over sampled values for {@code ticks} ticks, fading as it runs. */
  public static void boost(ServerLevel level, BlockPos pos, float strength, Resonance resonance, int ticks) {
    List<TransientBoost> boosts =
        BOOSTS.computeIfAbsent(level.dimension(), key -> new ArrayList<>());
    long now = level.getGameTime();
    boosts.removeIf(boost -> boost.untilTick() <= now);
    // immutable() keeps later changes to a mutable position from moving the boost.
    boosts.add(new TransientBoost(pos.immutable(), strength, resonance, now + ticks, ticks));
  }

  /** Drops the cached sources for one chunk and the merged working sets of its level. */
  public static void invalidate(ServerLevel level, ChunkPos chunk) {
    Long2ObjectOpenHashMap<ChunkSources> chunks = CACHE.get(level.dimension());
    if (chunks != null) {
      chunks.remove(chunk.toLong());
    }
    // Merged sets span nine chunks and are keyed by centre, so the level's whole merged map is
    // dropped instead of tracking which centres include this chunk.
    MERGED.remove(level.dimension());
  }

  /**
   * Pins {@link #sample} to a fixed answer for tests.
   * Pass {@code null} to unpin.
   */
  public static void pinForTest(Float intensity) {
    pinForTest(intensity, Resonance.DEEP);
  }

  /** As {@link #pinForTest(Float)}, also fixing the dominant resonance. */
  public static void pinForTest(Float intensity, Resonance resonance) {
    pinnedIntensity = intensity;
    pinnedResonance = resonance;
  }

  // ---- source cache -----------------------------------------------------

  /**
   * The shared 3x3 chunk working set around {@code pos}, cached per centre chunk
   * for the current tick. Each chunk's scan is cached and redone once it is older
   * than {@link EngineConfig#FIELD_CACHE_TTL_TICKS} ticks; unloaded chunks are skipped.
   */
  private static Map<EssenceProvider, List<SourceBlock>> nearbySources(ServerLevel level, BlockPos pos) {
    long now = level.getGameTime();
    int cx = SectionPos.blockToSectionCoord(pos.getX());
    int cz = SectionPos.blockToSectionCoord(pos.getZ());
    long centre = ChunkPos.asLong(cx, cz);
    Merged merged = MERGED.computeIfAbsent(level.dimension(), key -> new Merged());
    if (merged.tick != now) {
      // a new tick retires every merged entry at once
      merged.tick = now;
      merged.byCentre.clear();
    }
    Map<EssenceProvider, List<SourceBlock>> kept = merged.byCentre.get(centre);
    if (kept != null) {
      // The same lists are handed to every sample in this centre chunk for the rest of the tick.
      return kept;
    }
    Long2ObjectOpenHashMap<ChunkSources> chunks =
        CACHE.computeIfAbsent(level.dimension(), key -> new Long2ObjectOpenHashMap<>());
    int ttl = EngineConfig.FIELD_CACHE_TTL_TICKS.get();
    // Keyed by provider instance, matching the identity maps built by scan.
    Map<EssenceProvider, List<SourceBlock>> out = new IdentityHashMap<>();
    for (int dx = -1; dx <= 1; dx++) {
      for (int dz = -1; dz <= 1; dz++) {
        long key = ChunkPos.asLong(cx + dx, cz + dz);
        ChunkSources cached = chunks.get(key);
        // With ttl 100, an entry built at tick 1000 is reused through tick 1100 and rescanned from
        // 1101.
        if (cached == null || now - cached.builtAtTick() > ttl) {
          LevelChunk chunk = level.getChunkSource().getChunkNow(cx + dx, cz + dz);
          // getChunkNow does not load chunks. An unloaded neighbour adds nothing, even when an
          // expired entry for it remains.
          if (chunk == null) {
            continue;
          }
          cached = ChunkSources.of(scan(chunk), now);
          chunks.put(key, cached); // zero-source shells included
        }
        for (Map.Entry<EssenceProvider, List<SourceBlock>> entry : cached.byProvider().entrySet()) {
          out.computeIfAbsent(entry.getKey(), provider -> new ArrayList<>()).addAll(entry.getValue());
        }
      }
    }
    merged.byCentre.put(centre, out);
    return out;
  }

  private static Map<EssenceProvider, List<SourceBlock>> scan(LevelChunk chunk) {
    Map<EssenceProvider, List<SourceBlock>> found = new IdentityHashMap<>();
    LevelChunkSection[] sections = chunk.getSections();
    for (int i = 0; i < sections.length; i++) {
      LevelChunkSection section = sections[i];
      // maybeHas tests the section's palette, so a section with no candidate state skips all 4096
      // block reads.
      if (section.hasOnlyAir() || !section.maybeHas(Field::isAnySource)) {
        continue;
      }
      // Converts the section index to the section's lowest block Y.
      int baseY = SectionPos.sectionToBlockCoord(chunk.getSectionYFromSectionIndex(i));
      int baseX = chunk.getPos().getMinBlockX();
      int baseZ = chunk.getPos().getMinBlockZ();
      for (int y = 0; y < 16; y++) {
        for (int z = 0; z < 16; z++) {
          for (int x = 0; x < 16; x++) {
            BlockState state = section.getBlockState(x, y, z);
            // each designating provider owns its own list; a block designated by
            // two providers is offered to both
            SourceBlock source = null;
            for (EssenceProvider provider : PROVIDERS) {
              if (provider.isSource(state)) {
                if (source == null) {
                  // One SourceBlock instance is shared by every provider that designates it.
                  source = new SourceBlock(new BlockPos(baseX + x, baseY + y, baseZ + z), state);
                }
                found.computeIfAbsent(provider, p -> new ArrayList<>()).add(source);
              }
            }
          }
        }
      }
    }
    return found;
  }

  private static boolean isAnySource(BlockState state) {
    for (EssenceProvider provider : PROVIDERS) {
      if (provider.isSource(state)) {
        return true;
      }
    }
    return false;
  }

  // ---- invalidation -----------------------------------------------------

  /** Drops a chunk's cached sources when a source block there changes. */
  static void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
    if (!(event.getLevel() instanceof ServerLevel level)) {
      return;
    }
    BlockPos pos = event.getPos();
    ChunkPos chunk = new ChunkPos(pos);
    Long2ObjectOpenHashMap<ChunkSources> chunks = CACHE.get(level.dimension());
    ChunkSources cached = chunks == null ? null : chunks.get(chunk.toLong());
    if (cached == null) {
      return; // nothing cached, nothing to invalidate
    }
    // a source removed from or placed at pos
    if (cached.holds(pos) || isAnySource(event.getState())) {
      invalidate(level, chunk);
    }
  }

  static void onChunkUnload(ChunkEvent.Unload event) {
    if (event.getLevel() instanceof ServerLevel level) {
      // The chunk's entry goes, so it is rescanned when loaded again.
      invalidate(level, event.getChunk().getPos());
    }
  }

  static void onLevelUnload(LevelEvent.Unload event) {
    if (event.getLevel() instanceof ServerLevel level) {
      // Every per-level map is dropped, so a reloaded level rebuilds noise and caches and carries
      // no old boosts.
      CACHE.remove(level.dimension());
      MERGED.remove(level.dimension());
      BOOSTS.remove(level.dimension());
      NOISE.remove(level.dimension());
    }
  }

  // ---- wiring -----------------------------------------------------------

  static void onServerStarting(ServerAboutToStartEvent event) {
    // From here on, registerProvider throws.
    closed = true;
  }

  /** Subscribes the engine to its events. Called once by the entrypoint. */
  public static void wire(IEventBus gameBus) {
    // Without this guard, a second call would subscribe every listener twice.
    if (wired) {
      throw new IllegalStateException("Field is already wired");
    }
    wired = true;
    gameBus.addListener(Field::onServerStarting);
    gameBus.addListener(Field::onNeighborNotify);
    gameBus.addListener(Field::onChunkUnload);
    gameBus.addListener(Field::onLevelUnload);
  }
}
