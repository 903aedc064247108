/*
 * Game tests that check the magic engine in a running server, where each test sets up a scene,
 * reads back field samples, chaos amounts, transfers or heat, and compares them with pinned
 * numbers. The tests share the live level's state: the field cache and its boosts, chaos stored on
 * chunks, the provider list and the registered chaos body. Every test that touches chaos clears it
 * around its position before it starts. Those tests also run in their own batches, so two of them
 * never read one chunk's chaos at the same time. A pinned field is always unpinned in a finally
 * block, but a registered body stays registered for the rest of the run.
 */
package com.zentafen.fundamental;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.zentafen.fundamental.api.MagicSource;
import com.zentafen.fundamental.api.chaos.Chaos;
import com.zentafen.fundamental.api.chaos.ChaosBodies;
import com.zentafen.fundamental.api.chaos.ChaosBody;
import com.zentafen.fundamental.api.field.Contribution;
import com.zentafen.fundamental.api.field.EssenceProvider;
import com.zentafen.fundamental.api.field.Field;
import com.zentafen.fundamental.api.field.FieldNoise;
import com.zentafen.fundamental.api.field.FieldSample;
import com.zentafen.fundamental.api.field.Resonance;
import com.zentafen.fundamental.api.field.SourceBlock;
import com.zentafen.fundamental.api.field.SourceStrength;
import com.zentafen.fundamental.api.field.Sources;
import com.zentafen.fundamental.api.heat.Heat;
import com.zentafen.fundamental.api.transfer.EssenceStore;
import com.zentafen.fundamental.api.transfer.Transfer;
import com.zentafen.fundamental.api.transfer.Transfers;
import com.zentafen.fundamental.field.BiomeResonanceProvider;
import com.zentafen.fundamental.field.TaggedBlockProvider;
import com.zentafen.fundamental.field.VernalProvider;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The engine's own game tests: its providers, field, resonances, chaos, boosts, transfers and heat.
 */
@GameTestHolder("fundamentalmagic")
@PrefixGameTestTemplate(false)
public class FundamentalMagicTests {

    /**
     * The template name shared by every test; with the class-name prefix turned off, each test
     * loads this one structure under the holder's namespace.
     */
    private static final String ARENA = "arena";

    // --- registration ---

    @GameTest(template = ARENA, timeoutTicks = 20)
    public static void onlyTheWorldsOwnProviders(GameTestHelper helper) {
        // Reads the live provider list, so this also catches any other code that has registered
        // providers into the same field.
        List<ResourceLocation> ids = Field.providers().stream().map(EssenceProvider::id).toList();
        helper.assertTrue(ids.contains(FundamentalMagic.id("biome"))
                && ids.contains(FundamentalMagic.id("tagged_blocks"))
                && ids.contains(FundamentalMagic.id("vernal")),
                "the engine registers its three: " + ids);
        // A set drops duplicates, so an equal size means no provider ID appears twice.
        helper.assertTrue(new HashSet<>(ids).size() == ids.size(), "each once: " + ids);
        boolean refused = false;
        // Registering again must throw IllegalStateException; any other exception escapes and
        // fails the test instead.
        try { Field.registerProvider(new VernalProvider()); } catch (IllegalStateException expected) { refused = true; }
        // Checking the size as well shows the refused call left the list as it was.
        helper.assertTrue(refused && Field.providers().size() == ids.size(),
                "a provider can't be registered again, or once a server runs");
        helper.succeed();
    }

    // --- field ---

    @GameTest(template = ARENA, timeoutTicks = 20)
    public static void fieldSampleIsDeterministic(GameTestHelper helper) {
        // The position is helper-relative, so the sample lands inside the arena wherever the
        // framework placed it.
        ServerLevel level = helper.getLevel();
        BlockPos at = helper.absolutePos(new BlockPos(4, 1, 4));
        FieldSample first = Field.sample(level, at);
        // FieldSample is compared with equals, so these checks need every component to match, not
        // just intensity.
        helper.assertTrue(first.equals(Field.sample(level, at)), "two samples of one place agree");
        // Dropping the chunk's cached scan forces the next sample to rescan the blocks, which
        // tests the scan itself and not just the cache.
        Field.invalidate(level, new ChunkPos(at));
        helper.assertTrue(first.equals(Field.sample(level, at)), "a rescan gives the same answer");
        // Both values are read from the first sample, which the two checks above have already
        // matched against the later samples.
        helper.assertTrue(first.intensity() >= 0f && first.intensity() <= 1f
                && first.stability() >= 0f && first.stability() <= 1f, "in range");
        helper.succeed();
    }

    // --- baselines ---

    @GameTest(template = ARENA, timeoutTicks = 20)
    public static void strengthComesFromTheDataMap(GameTestHelper helper) {
        // These entries come from the loaded data map, so changing the data file changes these
        // expectations.
        helper.assertTrue(Sources.strength(Blocks.BUDDING_AMETHYST.defaultBlockState())
                        .equals(new SourceStrength(0.5f, Resonance.ARCANE)), "budding amethyst");
        helper.assertTrue(Sources.strength(Blocks.RESPAWN_ANCHOR.defaultBlockState())
                        .equals(new SourceStrength(0.2f, Resonance.DEEP)),
                "a respawn anchor leans deep");
        // This uses ==, not equals, so a block with no entry must get back the shared DEFAULT
        // instance itself, not an equal copy.
        helper.assertTrue(Sources.strength(Blocks.ENCHANTING_TABLE.defaultBlockState())
                        == SourceStrength.DEFAULT, "no entry: the default");
        // The tags ESSENCE_SOURCES and VERNAL are read from loaded data, so this fails if the tag
        // files are missing or misnamed.
        helper.assertTrue(Blocks.BUDDING_AMETHYST.defaultBlockState().is(Sources.ESSENCE_SOURCES)
                && Blocks.MUD.defaultBlockState().is(Sources.VERNAL), "tags load");
        helper.succeed();
    }

    @GameTest(template = ARENA, timeoutTicks = 20)
    public static void strengthCodecRefusesAndDefaults(GameTestHelper helper) {
        // 1.5 is above the allowed upper bound of one, so decoding must report an error rather
        // than clamp the value.
        JsonElement tooStrong = JsonParser.parseString("{\"strength\": 1.5}");
        helper.assertTrue(SourceStrength.CODEC.parse(JsonOps.INSTANCE, tooStrong).error().isPresent(),
                "a strength above one fails to decode");
        JsonElement plain = JsonParser.parseString("{\"strength\": 0.4}");
        // orElse(null) turns a failed decode into a false equals check, which fails the assertion
        // instead of throwing.
        helper.assertTrue(new SourceStrength(0.4f, Resonance.ARCANE)
                        .equals(SourceStrength.CODEC.parse(JsonOps.INSTANCE, plain).result().orElse(null)),
                "a missing resonance reads arcane");
        helper.succeed();
    }

    @GameTest(template = ARENA, timeoutTicks = 20)
    public static void baselineNoise(GameTestHelper helper) {
        // A fixed seed makes the ripple repeatable, so the four values below pin the noise exactly
        // and any change to the noise function fails here.
        FieldNoise noise = new FieldNoise(24301L);
        // The points mix small, negative, very large and below-zero-height coordinates, so both
        // signs and large magnitudes are covered.
        int[][] at = {{0, 64, 0}, {37, 12, -250}, {-1000, 150, 4000}, {123456, -40, -98765}};
        float[] expected = {0.54181236f, -0.031034071f, 0.13869603f, 0.1322398f};
        for (int i = 0; i < at.length; i++) {
            // Compared within assertNear's absolute tolerance of 1e-5, which allows float rounding
            // but no real drift.
            assertNear(helper, noise.at(at[i][0], at[i][1], at[i][2]), expected[i], "ripple " + i);
        }
        helper.succeed();
    }

    @GameTest(template = ARENA, timeoutTicks = 20)
    public static void baselineBlockSources(GameTestHelper helper) {
        // The level is passed in, but the sources are given as an explicit list rather than
        // scanned from the world.
        ServerLevel level = helper.getLevel();
        // An absolute position, not shifted into the arena; the distances below are measured from
        // it.
        BlockPos at = new BlockPos(0, 64, 0);
        // A fixed scene of tagged and vernal blocks at set distances; each provider reads its own share.
        List<SourceBlock> sources = List.of(
                new SourceBlock(new BlockPos(0, 64, 5), Blocks.BUDDING_AMETHYST.defaultBlockState()),
                new SourceBlock(new BlockPos(6, 64, 6), Blocks.AMETHYST_CLUSTER.defaultBlockState()),
                new SourceBlock(new BlockPos(0, 70, 0), Blocks.LARGE_AMETHYST_BUD.defaultBlockState()),
                new SourceBlock(new BlockPos(10, 64, 0), Blocks.ENCHANTING_TABLE.defaultBlockState()),
                new SourceBlock(new BlockPos(2, 66, 1), Blocks.RESPAWN_ANCHOR.defaultBlockState()),
                new SourceBlock(new BlockPos(30, 64, 0), Blocks.BUDDING_AMETHYST.defaultBlockState()),
                new SourceBlock(new BlockPos(1, 64, 0), Blocks.MUD.defaultBlockState()),
                new SourceBlock(new BlockPos(0, 64, 2), Blocks.MUDDY_MANGROVE_ROOTS.defaultBlockState()),
                new SourceBlock(new BlockPos(4, 64, 4), Blocks.MUD.defaultBlockState()),
                new SourceBlock(new BlockPos(0, 64, 13), Blocks.MUD.defaultBlockState()));

        // Contribution is a mutable accumulator that the provider fills in place: intensity,
        // per-resonance weights and a stability change.
        Contribution tagged = new Contribution();
        TaggedBlockProvider taggedProvider = new TaggedBlockProvider();
        // Each provider only gets the blocks its own isSource accepts, as the field would pass
        // them, so mud never reaches the tagged provider and amethyst never reaches the vernal
        // one.
        taggedProvider.contribute(level, at,
                sources.stream().filter(s -> taggedProvider.isSource(s.state())).toList(), tagged);
        // These pinned totals come from the scene's distances: budding amethyst at 5, the large
        // bud at 6, the respawn anchor at 3, the cluster at about 8.49, the enchanting table at 10
        // and the far budding amethyst at 30.
        assertNear(helper, tagged.intensity, 0.46679223f, "tagged intensity");
        assertNear(helper, tagged.weights.getOrDefault(Resonance.ARCANE, 0f), 0.3387922f, "tagged arcane lean");
        assertNear(helper, tagged.weights.getOrDefault(Resonance.DEEP, 0f), 0.128f,
                "a respawn anchor leans deep");
        // Of those, only the anchor, the budding amethyst and the large bud are within 8 blocks;
        // the cluster is just past that distance.
        assertNear(helper, tagged.stabilityDelta, -0.24f, "three sources within 8 blocks crowd the field");

        // The vernal scene has mud at 1, muddy roots at 2, mud at about 5.66 and mud at 13.
        Contribution vernal = new Contribution();
        VernalProvider vernalProvider = new VernalProvider();
        vernalProvider.contribute(level, at,
                sources.stream().filter(s -> vernalProvider.isSource(s.state())).toList(), vernal);
        // The intensity and the verdant weight are equal, so all of the vernal provider's strength
        // leans verdant.
        assertNear(helper, vernal.intensity, 0.1037255f, "vernal intensity");
        assertNear(helper, vernal.weights.getOrDefault(Resonance.VERDANT, 0f), 0.1037255f,
                "vernal leans verdant");

        // Twelve mud blocks in one spot still stop at the vernal cap.
        List<SourceBlock> bog = new ArrayList<>();
        // Every block sits at the same position, one block away, so the only thing that varies is
        // how many there are.
        for (int i = 0; i < 12; i++) bog.add(new SourceBlock(new BlockPos(1, 64, 0), Blocks.MUD.defaultBlockState()));
        Contribution capped = new Contribution();
        // A fresh provider and a fresh Contribution, so nothing from the scene above carries over.
        new VernalProvider().contribute(level, at, bog, capped);
        assertNear(helper, capped.intensity, 0.3f, "a bog is capped");
        helper.succeed();
    }

    @GameTest(template = ARENA, timeoutTicks = 20)
    public static void baselineBiomes(GameTestHelper helper) {
        // The biomes come from the running server's registry, so these readings include any biome
        // tags that datapacks load.
        Registry<Biome> biomes = helper.getLevel().registryAccess().registryOrThrow(Registries.BIOME);
        List<ResourceKey<Biome>> keys = List.of(
                Biomes.PLAINS, Biomes.DESERT, Biomes.FOREST, Biomes.JUNGLE, Biomes.LUSH_CAVES,
                Biomes.DEEP_DARK, Biomes.DRIPSTONE_CAVES, Biomes.FROZEN_PEAKS, Biomes.JAGGED_PEAKS,
                Biomes.STONY_PEAKS, Biomes.SNOWY_SLOPES, Biomes.GROVE, Biomes.ICE_SPIKES,
                Biomes.SNOWY_PLAINS, Biomes.SNOWY_TAIGA, Biomes.MEADOW, Biomes.CHERRY_GROVE,
                Biomes.WINDSWEPT_HILLS, Biomes.DEEP_OCEAN, Biomes.MUSHROOM_FIELDS,
                Biomes.THE_END, Biomes.NETHER_WASTES);
        // The expected reading of each biome: which tier it sits at and which way it leans.
        String expected = "plains=mundane/none desert=mundane/none forest=faint/verdant "
                + "jungle=mystical/verdant lush_caves=mystical/verdant deep_dark=mystical/deep "
                + "dripstone_caves=notable/deep frozen_peaks=mystical/storm jagged_peaks=mystical/storm "
                + "stony_peaks=mystical/storm snowy_slopes=notable/storm grove=notable/verdant "
                + "ice_spikes=notable/still snowy_plains=faint/still snowy_taiga=faint/still "
                + "meadow=notable/storm cherry_grove=notable/storm windswept_hills=notable/storm "
                + "deep_ocean=notable/storm mushroom_fields=profound/verdant the_end=profound/arcane "
                + "nether_wastes=faint/arcane";
        StringBuilder actual = new StringBuilder();
        // Builds one "path=tier/lean" entry per biome, so a single failure message shows every
        // biome's reading at once.
        for (ResourceKey<Biome> key : keys) {
            Holder<Biome> biome = biomes.getHolderOrThrow(key);
            Resonance lean = BiomeResonanceProvider.lean(biome);
            // A biome with no lean prints "none", because lean returns null in that case.
            actual.append(key.location().getPath()).append('=')
                    .append(BiomeResonanceProvider.tier(biome).name().toLowerCase(Locale.ROOT))
                    .append('/').append(lean == null ? "none" : lean.getSerializedName()).append(' ');
        }
        // trim drops the trailing space left by the loop, so the string compares exactly with the
        // expected list.
        helper.assertTrue(actual.toString().trim().equals(expected), "biome tiers or leans moved: " + actual.toString().trim());
        // Three checkpoints: no bonus at y 90, 0.175 at y 145, which is half the top value, and
        // the full 0.35 at y 320.
        helper.assertTrue(BiomeResonanceProvider.heightBonus(90) == 0f
                        && Math.abs(BiomeResonanceProvider.heightBonus(145) - 0.175f) < 1e-6f
                        && BiomeResonanceProvider.heightBonus(320) == 0.35f,
                "height bonus");
        helper.succeed();
    }

    @GameTest(template = ARENA, timeoutTicks = 20)
    public static void altitudeLeansStormAndDepthLeansDeep(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos at = helper.absolutePos(new BlockPos(4, 1, 4));
        // The arena's biome has no resonance tag, so its lean comes from depth alone.
        BiomeResonanceProvider biome = new BiomeResonanceProvider();
        // Two positions one block apart in y, to pin exactly where the storm lean starts.
        Contribution low = new Contribution(), high = new Contribution();
        // An empty source list means only the biome provider's own height and depth rules add
        // weights.
        biome.contribute(level, new BlockPos(at.getX(), 129, at.getZ()), List.of(), low);
        biome.contribute(level, new BlockPos(at.getX(), 130, at.getZ()), List.of(), high);
        helper.assertTrue(!low.weights.containsKey(Resonance.STORM), "no storm lean below y 130: " + low.weights);
        // At y 130 the storm weight is twice the height bonus there.
        assertNear(helper, high.weights.getOrDefault(Resonance.STORM, 0f),
                BiomeResonanceProvider.heightBonus(130) * 2f, "the storm lean starts at y 130");
        // The depth boundary is set relative to the level's sea level, so it moves with it.
        int sea = level.getSeaLevel();
        Contribution deep = new Contribution(), shallow = new Contribution();
        // sea - 17 leans deep, while sea - 16 leans verdant with no deep weight.
        biome.contribute(level, new BlockPos(at.getX(), sea - 17, at.getZ()), List.of(), deep);
        biome.contribute(level, new BlockPos(at.getX(), sea - 16, at.getZ()), List.of(), shallow);
        helper.assertTrue(deep.weights.containsKey(Resonance.DEEP) && !shallow.weights.containsKey(Resonance.DEEP)
                        && shallow.weights.containsKey(Resonance.VERDANT),
                "deep below sea level - 16, verdant from there up: " + deep.weights + " " + shallow.weights);
        helper.succeed();
    }

    // --- resonances ---

    @GameTest(template = ARENA, timeoutTicks = 20)
    public static void resonancesAreARegistry(GameTestHelper helper) {
        // subList(0, 5) throws if fewer than five resonances are registered, which also fails the
        // test.
        List<Resonance> all = Resonance.all();
        helper.assertTrue(all.subList(0, 5).equals(List.of(Resonance.VERDANT, Resonance.DEEP,
                Resonance.STORM, Resonance.STILL, Resonance.ARCANE)),
                "the engine's five come first, in their old order: " + all);
        // Bare names fall back to the engine's namespace, so they read as well as full IDs.
        helper.assertTrue(Resonance.read("still").result().orElse(null) == Resonance.STILL
                        && Resonance.read("fundamentalmagic:still").result().orElse(null) == Resonance.STILL,
                "old bare names and full IDs both read");
        // lenient returns an empty result where read returns an error, so callers can ignore
        // unknown IDs without raising an error.
        helper.assertTrue(Resonance.read("nowhere:gone").error().isPresent()
                        && Resonance.lenient("nowhere:gone").isEmpty(), "an unknown ID");
        // A bare path that is no valid ID is an error too, not a throw.
        helper.assertTrue(Resonance.read("Bad Id!").error().isPresent()
                        && Resonance.lenient("Bad Id!").isEmpty(), "an invalid bare path");
        // getOrThrow throws if encoding fails, which fails the test.
        helper.assertTrue(Resonance.CODEC.encodeStart(JsonOps.INSTANCE, Resonance.DEEP)
                        .getOrThrow().getAsString().equals("fundamentalmagic:deep"), "saved as the full ID");
        // Sent over the network by ID.
        ByteBuf buf = Unpooled.buffer();
        Resonance.STREAM_CODEC.encode(buf, Resonance.ARCANE);
        // Decoding reads from the same buffer that was just written, so this is a full round trip.
        helper.assertTrue(Resonance.STREAM_CODEC.decode(buf) == Resonance.ARCANE, "sent by ID");
        // Ties break by precedence, never by insertion.
        Contribution tie = new Contribution();
        // Equal weights, added in the order arcane and then storm.
        tie.lean(Resonance.ARCANE, 0.5f);
        tie.lean(Resonance.STORM, 0.5f);
        // Storm comes out first even though it was added second, so STORM has lower precedence
        // than ARCANE and the map is ordered by precedence.
        helper.assertTrue(tie.weights.keySet().iterator().next() == Resonance.STORM,
                "weights iterate lowest precedence first");
        helper.succeed();
    }

    @GameTest(template = ARENA, timeoutTicks = 20)
    public static void aSampleKeepsItsMixture(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos at = helper.absolutePos(new BlockPos(4, 1, 4));
        // A positive still boost on top of the land's own lean; the last argument is a lifetime in
        // ticks, as the boost test below shows by waiting three ticks for two-tick boosts to
        // expire.
        Field.boost(level, at, 0.3f, Resonance.STILL, 100);
        FieldSample here = Field.sample(level, at);
        float sum = 0f, heaviest = 0f;
        // Sums every share and tracks the largest, for the two checks that follow.
        for (float share : here.mixture().values()) { sum += share; heaviest = Math.max(heaviest, share); }
        assertNear(helper, sum, 1f, "shares sum to one");
        // At least two entries shows the boost blended with the land's lean instead of replacing
        // it.
        helper.assertTrue(here.share(Resonance.STILL) > 0f && here.mixture().size() >= 2,
                "the land's lean and the swell both show: " + here.mixture());
        // The sample's named resonance must be the one with the largest share; on a tie, any one
        // holding that share passes.
        assertNear(helper, here.share(here.resonance()), heaviest, "the resonance is the heaviest share");
        // Hand-built samples lean wholly one way.
        helper.assertTrue(new FieldSample(0.5f, Resonance.DEEP, 1f).mixture()
                .equals(Map.of(Resonance.DEEP, 1f)), "a plain sample leans wholly one way");
        // Pinning replaces every sample with a fixed one, so it is undone in the finally block
        // even if the assertion throws; otherwise later tests would read the pinned field.
        Field.pinForTest(0.4f, Resonance.ARCANE);
        try {
            helper.assertTrue(Field.sample(level, at).share(Resonance.ARCANE) == 1f, "a pinned field too");
        } finally {
            Field.pinForTest(null);
        }
        helper.succeed();
    }

    // --- chaos ---

    @GameTest(template = ARENA, timeoutTicks = 20, batch = "chaos_spread")
    public static void chaosSpreadsWithoutLoss(GameTestHelper helper) {
        // The batch gives this test a run of its own, because chaos lives on shared chunks and
        // tests in one batch run together.
        ServerLevel level = helper.getLevel();
        BlockPos at = helper.absolutePos(new BlockPos(4, 1, 4));
        // Radius 3 clears the surrounding chunks too, so the before total counts only the 100
        // added here.
        Chaos.clearForTest(level, at, 3);
        Chaos.add(level, at, 100f);
        // The total is taken over the same radius 3 area that the spread may reach within 20
        // passes.
        float before = Chaos.totalForTest(level, at, 3);
        // Twenty direct passes, without waiting for the level's tick.
        for (int i = 0; i < 20; i++) Chaos.spread(level);
        float here = Chaos.inChunk(level, new ChunkPos(at));
        float after = Chaos.totalForTest(level, at, 3);
        // Spreading moves chaos between chunks; the total over the area stays the same.
        helper.assertTrue(Math.abs(after - before) < 0.01f,
                "spreading loses nothing: " + before + " then " + after);
        // Above 80 shows each pass moves only a fraction out of the chunk.
        helper.assertTrue(here < 100f && here > 80f, "the place keeps most of it: " + here);
        helper.assertTrue(Field.sample(level, at).stability() < 1f, "thick chaos unsettles the field");
        // Cleared again at the end, so the next chaos batch starts from zero.
        Chaos.clearForTest(level, at, 3);
        helper.succeed();
    }

    @GameTest(template = ARENA, timeoutTicks = 20, batch = "chaos_edges")
    public static void chaosEdges(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos at = helper.absolutePos(new BlockPos(4, 1, 4));
        // Radius 0 clears only this chunk, which is all this test uses.
        Chaos.clearForTest(level, at, 0);
        // Far outside the loaded area: nothing takes it, and add says so.
        helper.assertTrue(Chaos.add(level, at.offset(3_000_000, 0, 0), 5f) == 0f,
                "an unloaded chunk takes nothing, and says so");
        // Old-format chaos is taken in and the chunk joins the spread.
        LevelChunk chunk = level.getChunkAt(at);
        // The amount is taken in as it is: the check below expects exactly 17.5.
        Chaos.absorbLegacy(level, chunk, 17.5f);
        // activeChunks returns packed chunk keys, so the chunk's position is compared as a long.
        helper.assertTrue(Chaos.inChunk(level, chunk.getPos()) == 17.5f
                        && Arrays.stream(Chaos.activeChunks(level)).anyMatch(key -> key == chunk.getPos().toLong()),
                "old chaos taken in, and the chunk spreads from now on");
        // And keeps writing under the engine's own ID.
        CompoundTag written = chunk.writeAttachmentsToNBT(level.registryAccess());
        // The attachment is looked up in the written NBT under the engine's own ID and must be
        // stored as a float.
        helper.assertTrue(written != null && written.get("fundamentalmagic:chaos") instanceof FloatTag,
                "saved under the engine's ID: " + written);
        // With no body store, the whole emitted amount lands in the place.
        if (ChaosBodies.get().isEmpty()) {
            // Only runs while no body is registered; once chaosOffersTheBodyItsShare has
            // registered one, this branch is skipped and the check is not made.
            Player body = helper.makeMockPlayer(GameType.SURVIVAL);
            Chaos.clearForTest(level, at, 0);
            // A 0.3 share is requested, but with no body to take it all 10 lands in the chunk.
            Chaos.emit(level, at, body, 10f, 0.3f);
            helper.assertTrue(Chaos.inChunk(level, new ChunkPos(at)) == 10f,
                    "with no body store, all of it lands in the place");
            // The mock player is discarded so it does not stay in the level after the test.
            body.discard();
        }
        boolean refused = false;
        // Wiring chaos a second time must throw, because the event bus is already wired once by
        // the running engine.
        try { Chaos.wire(NeoForge.EVENT_BUS); } catch (IllegalStateException expected) { refused = true; }
        helper.assertTrue(refused, "chaos can't be wired twice (it would spread twice a pass)");
        Chaos.clearForTest(level, at, 0);
        helper.succeed();
    }

    @GameTest(template = ARENA, timeoutTicks = 20, batch = "chaos_take")
    public static void chaosTakesToZeroAndBlendsChunks(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos at = helper.absolutePos(new BlockPos(4, 1, 4));
        // Radius 1 also clears the eastern and southern neighbours that the blend below reads.
        Chaos.clearForTest(level, at, 1);
        Chaos.add(level, at, 3f);
        // && short-circuits, so if the negative take fails, the later takes never run; take(5)
        // with 3 held returns 3.
        helper.assertTrue(Chaos.take(level, at, -1f) == 0f && Chaos.take(level, at, 5f) == 3f
                        && Chaos.inChunk(level, new ChunkPos(at)) == 0f,
                "a negative take takes nothing, and a chunk never goes below zero");
        // 16 in this chunk and 8 in the one east: on the border, a block's centre is 0.53 of the way
        // east and 0.03 of the way south between chunk centres.
        BlockPos corner = new ChunkPos(at).getWorldPosition();
        // The corner is the chunk's north-west block, so offset 16 on x is the first block of the
        // eastern chunk.
        Chaos.add(level, corner, 16f);
        Chaos.add(level, corner.offset(16, 0, 0), 8f);
        // Block (16, 8) from the corner has its centre at x 16.5, which is 8.5 past this chunk's
        // centre and 0.53125 of the 16 blocks to the east centre. At z 8.5 it is 0.03125 south,
        // and the chunks to the south add nothing. The result is (16 × 0.46875 + 8 × 0.53125) ×
        // 0.96875 = 11.75 × 0.96875 ≈ 11.383.
        assertNear(helper, Chaos.at(level, corner.offset(16, 0, 8)), (16f * 0.46875f + 8f * 0.53125f) * 0.96875f,
                "the chaos at a block blends the chunks around it");
        Chaos.clearForTest(level, at, 1);
        helper.succeed();
    }

    /** Runs after chaosEdges, which the stand-in server runs first by name: a body stays for the run. */
    @GameTest(template = ARENA, timeoutTicks = 20, batch = "chaos_body")
    public static void chaosOffersTheBodyItsShare(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos at = helper.absolutePos(new BlockPos(4, 1, 4));
        // Only this chunk is cleared, because emit puts chaos only at the caster's position.
        Chaos.clearForTest(level, at, 0);
        // A one-element array, so the anonymous class can change the body's amount.
        float[] carried = {0f};
        ChaosBody body = new ChaosBody() {
            @Override public float chaos(Player player) { return carried[0]; }
            @Override public float add(Player player, float amount) { carried[0] += amount; return amount; }
        };
        // ChaosBodies keeps at most one body; this one stays registered for the rest of the run.
        ChaosBodies.register(body);
        Player caster = helper.makeMockPlayer(GameType.SURVIVAL);
        // The body takes 10 × 0.25 = 2.5, and emit returns the 7.5 that lands in the chunk.
        float landed = Chaos.emit(level, at, caster, 10f, 0.25f);
        helper.assertTrue(carried[0] == 2.5f && landed == 7.5f && Chaos.inChunk(level, new ChunkPos(at)) == 7.5f,
                "the body takes its share and the rest lands in the place: " + carried[0] + ", " + landed);
        boolean refused = false;
        // A second registration throws, even when it is the same body object.
        try { ChaosBodies.register(body); } catch (IllegalStateException expected) { refused = true; }
        helper.assertTrue(refused, "a second body is refused");
        caster.discard();
        Chaos.clearForTest(level, at, 0);
        helper.succeed();
    }

    /**
     * The timeout allows one spread interval plus 20 ticks, so the delayed check runs before time
     * runs out.
     */
    @GameTest(template = ARENA, timeoutTicks = Chaos.SPREAD_INTERVAL + 20, batch = "chaos_tick")
    public static void chaosSpreadsOnItsOwn(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos at = helper.absolutePos(new BlockPos(4, 1, 4));
        Chaos.clearForTest(level, at, 3);
        // Nothing here calls spread; only the level's own tick can move this chaos.
        Chaos.add(level, at, 100f);
        // One spread interval holds one pass of the level's tick, whatever the game time now.
        helper.runAfterDelay(Chaos.SPREAD_INTERVAL, () -> {
            // Less than 100 shows some chaos left the chunk, which only the tick's spread can do.
            helper.assertTrue(Chaos.inChunk(level, new ChunkPos(at)) < 100f, "the level's tick spreads chaos");
            Chaos.clearForTest(level, at, 3);
            helper.succeed();
        });
    }

    @GameTest(template = ARENA, timeoutTicks = 20, batch = "chaos_rotation")
    public static void chaosSpreadWorksEveryChunkInTurn(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos at = helper.absolutePos(new BlockPos(4, 1, 4));
        // Radius 3 covers the 5 × 5 grid filled below, and more.
        Chaos.clearForTest(level, at, 3);
        ChunkPos centre = new ChunkPos(at);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // The amounts differ from chunk to chunk; a few come out zero or negative (dx 0,
                // dz -2 gives -1), and add takes nothing for those, so those chunks stay empty.
                Chaos.add(level, new ChunkPos(centre.x + dx, centre.z + dz).getWorldPosition(), 1f + dx * dx + dz);
            }
        }
        // A snapshot of the active chunk order before the pass.
        long[] before = Chaos.activeChunks(level);
        // More than four active chunks are needed so the budget of four actually stops the pass
        // early.
        helper.assertTrue(before.length > 4, "enough chunks hold chaos: " + before.length);
        // A budget of 4 means only the first four chunks in the active order are worked.
        Chaos.spread(level, 4);
        long[] after = Chaos.activeChunks(level);
        // The last four keys after the pass should be exactly the first four from before, in the
        // same order.
        List<Long> tail = Arrays.stream(after).skip(after.length - 4L).boxed().toList();
        List<Long> worked = Arrays.stream(before).limit(4).boxed().toList();
        // The budget bounds the pass, and the set rotates: the chunks worked go to the back,
        // so every chunk is reached in turn.
        helper.assertTrue(tail.equals(worked), "the chunks worked go to the back: worked " + worked + ", tail " + tail);
        // The fifth chunk from before becomes the first, so the next pass begins with it.
        helper.assertTrue(after[0] == before[4], "the next pass starts where this one stopped");
        Chaos.clearForTest(level, at, 3);
        helper.succeed();
    }

    // --- boosts ---

    @GameTest(template = ARENA, timeoutTicks = 20, batch = "boosts")
    public static void boostsFadeAndDrainsDoNotLean(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos at = helper.absolutePos(new BlockPos(4, 1, 4));
        // The undisturbed sample, compared again once the boosts expire.
        FieldSample calm = Field.sample(level, at);
        // Ten small drains must barely unsettle the field and must not lean it their way.
        for (int i = 0; i < 10; i++) Field.boost(level, at, -0.02f, Resonance.STORM, 2);
        FieldSample drained = Field.sample(level, at);
        // The drop must stay under 0.25.
        helper.assertTrue(calm.stability() - drained.stability() < 0.25f,
                "small drains barely unsettle the field: " + calm.stability() + " then " + drained.stability());
        // Storm's share may not grow; the 1e-6 allows for float rounding in the mixture.
        helper.assertTrue(drained.share(Resonance.STORM) <= calm.share(Resonance.STORM) + 1e-6f,
                "a drain doesn't lean the field its way: " + drained.mixture());
        // Once the boosts expire, the field is back to the scanned base.
        helper.runAfterDelay(3, () -> {
            // equals needs the whole sample to match the base exactly, not just intensity.
            helper.assertTrue(Field.sample(level, at).equals(calm), "expired boosts are gone");
            helper.succeed();
        });
    }

    // --- invalidation ---

    @GameTest(template = ARENA, timeoutTicks = 20, batch = "invalidation")
    public static void blockChangesReachTheField(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos at = helper.absolutePos(new BlockPos(4, 1, 4));
        // A diagonal neighbour, well within source range of the sampled position.
        BlockPos source = at.offset(1, 0, 1);
        float before = Field.sample(level, at).intensity();
        // Flag 3 is the usual server block update; the sample right after shows the field picks up
        // the change with no tick in between.
        level.setBlock(source, Blocks.BUDDING_AMETHYST.defaultBlockState(), 3);
        float with = Field.sample(level, at).intensity();
        // The placed block must raise intensity strictly.
        helper.assertTrue(with > before, "a placed source counts at once: " + before + " then " + with);
        level.setBlock(source, Blocks.AIR.defaultBlockState(), 3);
        // Removing the block must bring intensity back to within 1e-6 of the starting value.
        helper.assertTrue(Math.abs(Field.sample(level, at).intensity() - before) < 1e-6f,
                "and a removed one stops counting");
        helper.succeed();
    }

    // --- wiring ---

    @GameTest(template = ARENA, timeoutTicks = 20)
    public static void wiringTwiceIsRefused(GameTestHelper helper) {
        boolean refused = false;
        // The field is already wired by the running engine, so a second wire must throw
        // IllegalStateException.
        try { Field.wire(NeoForge.EVENT_BUS); } catch (IllegalStateException expected) { refused = true; }
        helper.assertTrue(refused, "the field can't be wired twice");
        helper.succeed();
    }

    // --- dummy store ---

    /** A store that behaves: capacity, a floor of zero, and simulation that changes nothing. */
    private static final class Tank implements EssenceStore {
        /**
         * held is not final and can be read directly, so tests set up and check the stored amount
         * without calling the interface.
         */
        float held; final float capacity;

        Tank(float held, float capacity) { this.held = held; this.capacity = capacity; }

        @Override public float stored() { return held; }
        @Override public float capacity() { return capacity; }

        @Override public float insert(float amount, boolean simulate) {
            // The amount is clamped to the free space and floored at zero, so a negative amount,
            // or a store already over capacity, takes nothing.
            float fit = Math.max(0f, Math.min(amount, capacity - held));
            // A simulated insert reports the same amount but leaves held unchanged.
            if (!simulate) held += fit;
            return fit;
        }

        @Override public float extract(float amount, boolean simulate) {
            // Extracting never goes below zero held, and a negative request gives zero.
            float out = Math.max(0f, Math.min(amount, held));
            if (!simulate) held -= out;
            return out;
        }
    }

    // --- transfers ---

    @GameTest(template = ARENA, timeoutTicks = 20, batch = "transfers")
    public static void transfersAccountForEverything(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos at = helper.absolutePos(new BlockPos(4, 1, 4));
        // Only this chunk is cleared; the lossy transfer below makes chaos here and the check
        // reads it exactly.
        Chaos.clearForTest(level, at, 0);
        // No player is given, just the position; the chaos from the transfers is read in this
        // position's chunk.
        MagicSource source = new MagicSource(MagicSource.Kind.APPARATUS, null, at);

        // A nearly full receiver takes only what fits — and the rest never leaves the sender.
        Tank from = new Tank(50f, 100f), to = new Tank(90f, 100f);
        // 30 is asked for, but the receiver only has room for 10, so 10 leaves the sender (50 to
        // 40) and 20 is rejected.
        Transfer full = Transfers.move(level, source, from, to, 30f, 1f, 0f);
        helper.assertTrue(full.moved() == 10f && full.rejected() == 20f && full.lost() == 0f
                        && from.held == 40f && to.held == 100f,
                "a nearly full receiver takes what fits; the rest never leaves: " + full);

        // Half efficiency loses half in transit, and the loss is reported.
        Tank a = new Tank(40f, 100f), b = new Tank(0f, 100f);
        // 20 is taken from a, half of it (10) reaches b, and the other 10 is reported as lost;
        // chaos is 20 × 0.2 = 4, counted on the amount taken, not the amount delivered.
        Transfer lossy = Transfers.move(level, source, a, b, 20f, 0.5f, 0.2f);
        helper.assertTrue(lossy.moved() == 10f && lossy.lost() == 10f && lossy.rejected() == 0f
                        && a.held == 20f && b.held == 10f,
                "half arrives at half efficiency, and the loss is reported: " + lossy);
        // The chaos is made at the source: 20 * 0.2.
        helper.assertTrue(lossy.chaosMade() == 4f && Chaos.inChunk(level, new ChunkPos(at)) == 4f,
                "chaos made where the source is: " + lossy);

        // The receiver's answer counts, not the sender's hopes: a second transfer sees the
        // first one's result.
        Transfer second = Transfers.move(level, source, a, b, 100f, 1f, 0f);
        helper.assertTrue(second.moved() == 20f && second.rejected() == 80f && a.held == 0f && b.held == 30f,
                "a second transfer sees the first one's result: " + second);

        // Efficiency over 1 never makes energy.
        Tank c = new Tank(10f, 100f), d = new Tank(0f, 100f);
        // With efficiency 3 only the 10 taken from c arrives, not 30.
        Transfer generous = Transfers.move(level, source, c, d, 10f, 3f, 0f);
        helper.assertTrue(generous.moved() == 10f && d.held == 10f && generous.lost() == 0f,
                "efficiency above one makes nothing: " + generous);
        // Adding a negative amount takes nothing away.
        helper.assertTrue(Chaos.add(level, at, -5f) == 0f, "add never takes");
        // Clearing at the end leaves no chaos in the chunk for later batches.
        Chaos.clearForTest(level, at, 0);
        helper.succeed();
    }

    // --- heat ---

    @GameTest(template = ARENA, timeoutTicks = 20)
    public static void heatComesFromClimateAndSources(GameTestHelper helper) {
        // The climate curve is part of the baseline.
        helper.assertTrue(Math.abs(Heat.climate(0.8) - 15.0) < 1e-9
                && Math.abs(Heat.climate(0.0) + 5.0) < 1e-9, "plains are 15 °C, tundra -5");
        // A lava block heats the block beside it.
        BlockPos by = helper.absolutePos(new BlockPos(3, 1, 2));
        // helper.setBlock takes arena-relative coordinates, so the lava sits one block west of the
        // absolute position by.
        helper.setBlock(2, 1, 2, Blocks.LAVA);
        // Only the heat from sources is read here, without climate, so the value over 100 comes
        // from the lava.
        double beside = Heat.sources(helper.getLevel(), by);
        helper.assertTrue(beside > 100.0, "lava heats the block beside it: " + beside);
        // A negative boost cools.
        BlockPos cooled = helper.absolutePos(new BlockPos(6, 1, 6));
        // The ambient reading is taken before the boost, as the baseline for the check below.
        double ambient = Heat.at(helper.getLevel(), cooled);
        // A -40 boost; the check only needs a drop of more than 30, which leaves room for other
        // heat at the spot.
        Heat.boost(helper.getLevel(), cooled, -40.0, 2, 100);
        helper.assertTrue(Heat.at(helper.getLevel(), cooled) < ambient - 30.0, "a negative boost cools");
        // The lava is removed at the end so it does not stay in the arena after the test.
        helper.setBlock(2, 1, 2, Blocks.AIR);
        helper.succeed();
    }

    // --- helpers ---

    private static void assertNear(GameTestHelper helper, float actual, float expected, String what) {
        // The tolerance is absolute, not relative, which works here because the checked values are
        // small: at most about 11.4.
        helper.assertTrue(Math.abs(actual - expected) < 1e-5f,
                what + ": expected " + expected + ", got " + actual);
    }
}
