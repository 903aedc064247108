package com.zentafen.fundamental.field;

import com.zentafen.fundamental.FundamentalMagic;
import com.zentafen.fundamental.api.field.Contribution;
import com.zentafen.fundamental.api.field.EssenceProvider;
import com.zentafen.fundamental.api.field.Resonance;
import com.zentafen.fundamental.api.field.SourceBlock;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

/**
 * The biome reads as both <b>intensity</b> and <b>lean</b> source, by data: a potency tag
 * ({@code mysticality/<tier>}) sets how much ambient essence is here; a resonance tag
 * ({@code resonance/<resonance>}) colours it. Altitude adds to the potency and, high enough,
 * adds a <b>storm</b> lean; standing in one of the near realms adds a flat bonus.
 */
public final class BiomeResonanceProvider implements EssenceProvider {
    public enum Tier {
        MUNDANE(0.05f), FAINT(0.15f), NOTABLE(0.3f), MYSTICAL(0.45f), PROFOUND(0.6f);

        public final float intensity;
        public final TagKey<Biome> tag;

        Tier(float intensity) {
            this.intensity = intensity;
            this.tag = TagKey.create(Registries.BIOME, FundamentalMagic.id("mysticality/" + name().toLowerCase(Locale.ROOT)));
        }
    }

    /** Highest first: a biome with two potency tags reads at the higher one. */
    private static final Tier[] BY_RANK = {Tier.PROFOUND, Tier.MYSTICAL, Tier.NOTABLE, Tier.FAINT, Tier.MUNDANE};

    /** Dimension namespaces that count as near realms. */
    private static final Set<String> NEAR_REALMS = Set.of("aether", "deep_aether", "twilightforest");

    /** Intensity added when standing in a near realm. */
    public static final float REALM_BONUS = 0.15f;

    /** Altitude: above this y the bonus starts to grow, capping at {@link #HEIGHT_MOST}. */
    public static final int HEIGHT_FROM = 90;
    public static final float HEIGHT_MOST = 0.35f;

    /** At or above this y a {@link Resonance#STORM} lean sized by the altitude bonus is added. */
    public static final int STORM_FROM = 130;

    /** A lean's biome tag per resonance ({@code <namespace>:resonance/<path>}), built lazily on first query. */
    private static volatile List<Map.Entry<Resonance, TagKey<Biome>>> leans;

    private static List<Map.Entry<Resonance, TagKey<Biome>>> leans() {
        // A concurrent first query may build the list twice; both results are equal, so this is harmless.
        List<Map.Entry<Resonance, TagKey<Biome>>> built = leans;
        if (built == null) {
            built = Resonance.all().stream()
                    .map(r -> Map.entry(r, TagKey.create(Registries.BIOME,
                            ResourceLocation.fromNamespaceAndPath(r.id().getNamespace(), "resonance/" + r.id().getPath()))))
                    .toList();
            leans = built;
        }
        return built;
    }

    @Override
    public ResourceLocation id() {
        return FundamentalMagic.id("biome");
    }

    /**
     * The first matching tag in BY_RANK wins, so the order of that array decides ties.
     */
    public static Tier tier(Holder<Biome> biome) {
        for (Tier t : BY_RANK) {
            if (biome.is(t.tag)) return t;
        }
        return Tier.FAINT;   // untagged biomes read as FAINT
    }

    /**
     * Returns null when no resonance tag matches; the caller then picks a lean from depth. With
     * several matches, the order of Resonance.all() decides.
     */
    public static Resonance lean(Holder<Biome> biome) {
        for (var e : leans()) {
            if (biome.is(e.getValue())) return e.getKey();
        }
        return null;
    }

    /** The altitude term — 0 up to {@link #HEIGHT_FROM}, climbing to {@link #HEIGHT_MOST}
     *  over another 110 blocks. */
    public static float heightBonus(int y) {
        // Linear from HEIGHT_FROM, reaching the cap at y = 200. Example: y = 145 gives 0.35 * 55 /
        // 110 = 0.175.
        return y <= HEIGHT_FROM ? 0f : Math.min(HEIGHT_MOST, HEIGHT_MOST * (y - HEIGHT_FROM) / 110f);
    }

    @Override
    public void contribute(ServerLevel level, BlockPos pos, List<SourceBlock> nearbySources, Contribution into) {
        Holder<Biome> biome = level.getBiome(pos);
        // Example: untagged biome (0.05 would be MUNDANE; FAINT is 0.15) at y = 145 gives 0.15 +
        // 0.175 = 0.325 before any realm bonus.
        float potency = tier(biome).intensity + heightBonus(pos.getY());
        // Matched on the dimension's namespace only, so every dimension in those namespaces gets
        // the bonus.
        if (NEAR_REALMS.contains(level.dimension().location().getNamespace())) {
            potency += REALM_BONUS;
        }
        into.intensity += potency;

        Resonance lean = lean(biome);
        if (lean == null) {
            // More than 16 blocks below sea level reads as deep; otherwise verdant.
            lean = pos.getY() < level.getSeaLevel() - 16 ? Resonance.DEEP : Resonance.VERDANT;
        }
        // The lean follows the potency, with a floor of 0.1.
        into.lean(lean, Math.max(potency, 0.1f));

        // At y = 130 the bonus is 0.35 * 40 / 110 ≈ 0.127, so the storm lean starts near 0.25 and
        // grows to 0.7 at y = 200.
        if (pos.getY() >= STORM_FROM) {
            into.lean(Resonance.STORM, heightBonus(pos.getY()) * 2f);
        }
    }
}
