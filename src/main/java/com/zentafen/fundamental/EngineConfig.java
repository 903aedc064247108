package com.zentafen.fundamental;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Common config for the Field engine; this holds the spec and its defaults.
 */
public final class EngineConfig {
    private EngineConfig() {
    }

    /**
     * One builder shared by every value below, so each defineInRange lands in SPEC.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Ticks a chunk's cached essence scan stays valid before it is rescanned. */
    public static final ModConfigSpec.IntValue FIELD_CACHE_TTL_TICKS = BUILDER
            .comment("How long (ticks) a chunk's scan for essence sources is kept before it is redone.")
            .defineInRange("fieldCacheTtlTicks", 200, 1, 20000);

    /**
     * Built after every value is defined on BUILDER; a value defined after this line would not be
     * part of the spec.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();
}
