package com.zentafen.fundamental.api.heat;

import com.mojang.serialization.Codec;
import com.zentafen.fundamental.FundamentalMagic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

/**
 * Heat at a block, in degrees Celsius: the climate of its biome, plus the heat-source blocks near it
 * ({@link #SOURCES}), plus live boosts.
 */
public final class Heat {
    private Heat() {
    }

    /** How hot a heat-source block is: the degrees it adds to its own block. */
    public static final DataMapType<Block, Float> SOURCES = DataMapType
            .builder(FundamentalMagic.id("heat_sources"), Registries.BLOCK, Codec.FLOAT)
            .build();

    /** Heat-source blocks count up to this many blocks away along each axis. */
    public static final int REACH = 4;

    private static final Map<ResourceKey<Level>, List<Boost>> BOOSTS = new HashMap<>();

    /** A live change of {@code degrees} within {@code radius} blocks until {@code untilTick}. */
    private record Boost(BlockPos pos, double degrees, int radius, long untilTick, int ticks) {
    }

    /** Degrees Celsius for a biome's base temperature: 0.8 (plains) gives 15, 0.0 gives -5. */
    public static double climate(double temperature) {
        return 25.0 * temperature - 5.0;
    }

    /**
     * Degrees added at {@code pos} by the heat-source blocks within {@link #REACH}: a source's whole heat on
     * its own block, half of it on the block beside it, falling off with the squared distance.
     */
    public static double sources(ServerLevel level, BlockPos pos) {
        double degrees = 0.0;
        for (int dx = -REACH; dx <= REACH; dx++) {
            for (int dy = -REACH; dy <= REACH; dy++) {
                for (int dz = -REACH; dz <= REACH; dz++) {
                    Float heat = level.getBlockState(pos.offset(dx, dy, dz)).getBlockHolder().getData(SOURCES);
                    if (heat != null) {
                        degrees += heat / (1.0 + dx * dx + dy * dy + dz * dz);
                    }
                }
            }
        }
        return degrees;
    }

    /** The heat at a block: the climate of its biome, plus sources, plus live boosts. */
    public static double at(ServerLevel level, BlockPos pos) {
        double heat = climate(level.getBiome(pos).value().getBaseTemperature()) + sources(level, pos);
        List<Boost> boosts = BOOSTS.get(level.dimension());
        if (boosts != null) {
            long now = level.getGameTime();
            boosts.removeIf(boost -> boost.untilTick() <= now);
            for (Boost boost : boosts) {
                if (boost.pos().distSqr(pos) <= (double) boost.radius() * boost.radius()) {
                    // Fades as it runs, like Field.boost: -40 with 1 of 2 ticks left gives -20.
                    heat += boost.degrees() * (boost.untilTick() - now) / boost.ticks();
                }
            }
        }
        return heat;
    }

    /**
     * A live change of {@code degrees} within {@code radius} blocks of {@code pos} for {@code ticks} ticks,
     * fading as it runs; a negative one cools.
     */
    public static void boost(ServerLevel level, BlockPos pos, double degrees, int ticks, int radius) {
        List<Boost> boosts = BOOSTS.computeIfAbsent(level.dimension(), key -> new ArrayList<>());
        long now = level.getGameTime();
        boosts.removeIf(boost -> boost.untilTick() <= now);
        boosts.add(new Boost(pos.immutable(), degrees, radius, now + ticks, ticks));
    }
}
