// Stand-in for Minecraft's Biomes (Minecraft cannot be had here): the biomes the mod names, each registered
// with the game's base temperature.
package net.minecraft.world.level.biome;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Biomes {
    /** The stand-in server's biome registry. */
    public static final Registry<Biome> REGISTRY = new Registry<>(Registries.BIOME, null);

    public static final ResourceKey<Biome> PLAINS = register("plains", 0.8F);
    public static final ResourceKey<Biome> DESERT = register("desert", 2.0F);
    public static final ResourceKey<Biome> FOREST = register("forest", 0.7F);
    public static final ResourceKey<Biome> JUNGLE = register("jungle", 0.95F);
    public static final ResourceKey<Biome> LUSH_CAVES = register("lush_caves", 0.5F);
    public static final ResourceKey<Biome> DEEP_DARK = register("deep_dark", 0.8F);
    public static final ResourceKey<Biome> DRIPSTONE_CAVES = register("dripstone_caves", 0.8F);
    public static final ResourceKey<Biome> FROZEN_PEAKS = register("frozen_peaks", -0.7F);
    public static final ResourceKey<Biome> JAGGED_PEAKS = register("jagged_peaks", -0.7F);
    public static final ResourceKey<Biome> STONY_PEAKS = register("stony_peaks", 1.0F);
    public static final ResourceKey<Biome> SNOWY_SLOPES = register("snowy_slopes", -0.3F);
    public static final ResourceKey<Biome> GROVE = register("grove", -0.2F);
    public static final ResourceKey<Biome> ICE_SPIKES = register("ice_spikes", 0.0F);
    public static final ResourceKey<Biome> SNOWY_PLAINS = register("snowy_plains", 0.0F);
    public static final ResourceKey<Biome> SNOWY_TAIGA = register("snowy_taiga", -0.5F);
    public static final ResourceKey<Biome> MEADOW = register("meadow", 0.5F);
    public static final ResourceKey<Biome> CHERRY_GROVE = register("cherry_grove", 0.5F);
    public static final ResourceKey<Biome> WINDSWEPT_HILLS = register("windswept_hills", 0.2F);
    public static final ResourceKey<Biome> DEEP_OCEAN = register("deep_ocean", 0.5F);
    public static final ResourceKey<Biome> MUSHROOM_FIELDS = register("mushroom_fields", 0.9F);
    public static final ResourceKey<Biome> THE_END = register("the_end", 0.5F);
    public static final ResourceKey<Biome> NETHER_WASTES = register("nether_wastes", 2.0F);

    private Biomes() {
    }

    /**
     * The game's register only makes the key; this one also stores a Biome that has just a base
     * temperature.
     */
    private static ResourceKey<Biome> register(String name, float baseTemperature) {
        ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name));
        REGISTRY.register(key, new Biome(baseTemperature));
        return key;
    }
}
