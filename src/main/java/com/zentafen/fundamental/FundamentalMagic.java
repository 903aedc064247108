/*
 * Boots the mod: the constructor registers the common config spec, hooks the resonance registry's
 * creation and the data map types onto the mod bus, and hands the resonance and attachment
 * registers to it. It then adds the four built-in source providers to Field and wires Field and
 * Chaos onto the game event bus. The static block fills the resonance register during class
 * initialisation, before the constructor attaches that register to the bus. The chaos attachment
 * stores one float per chunk, defaulting to zero and saved with the float codec.
 */
package com.zentafen.fundamental;

import com.mojang.serialization.Codec;
import com.zentafen.fundamental.api.chaos.Chaos;
import com.zentafen.fundamental.api.field.Field;
import com.zentafen.fundamental.api.field.Resonance;
import com.zentafen.fundamental.api.field.Sources;
import com.zentafen.fundamental.api.heat.Heat;
import com.zentafen.fundamental.field.BiomeResonanceProvider;
import com.zentafen.fundamental.field.ChaosStabilityProvider;
import com.zentafen.fundamental.field.TaggedBlockProvider;
import com.zentafen.fundamental.field.VernalProvider;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.NewRegistryEvent;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

/**
 * Fundamental Magic mod entry point.
 *
 * <p>Registers the built-in source providers, the chaos attachment and the resonance registry, and
 * wires up the default listeners. Everything else is reached through explicit calls in
 * {@code Field}, {@code Chaos}, {@code Heat} and {@code Sources}.
 */
@Mod(FundamentalMagic.MODID)
public class FundamentalMagic {

    public static final String MODID = "fundamentalmagic";

    /** The built-in resonances. */
    public static final DeferredRegister<Resonance> RESONANCES =
            DeferredRegister.create(Resonance.REGISTRY_KEY, MODID);

    static {
        // Each of the five built-in constants is registered as it is; the supplier returns the
        // existing instance rather than building a new one.
        for (Resonance r : new Resonance[] {
                Resonance.VERDANT, Resonance.DEEP, Resonance.STORM, Resonance.STILL, Resonance.ARCANE
        }) {
            // Only the path of the resonance's own id is used as the entry name, so the namespace
            // always comes from MODID.
            RESONANCES.register(r.id().getPath(), () -> r);
        }
    }

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, MODID);

    /** Per-chunk chaos levels, saved with the chunk. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Float>> CHAOS =
            ATTACHMENT_TYPES.register("chaos", () -> AttachmentType.builder(() -> 0F)
                    .serialize(Codec.FLOAT)
                    .build());

    public FundamentalMagic(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, EngineConfig.SPEC);
        // The resonance registry itself is created during NewRegistryEvent.
        modBus.addListener((NewRegistryEvent event) -> event.register(Resonance.REGISTRY));
        // A deferred register only creates its entries once it is attached to the mod bus.
        RESONANCES.register(modBus);
        ATTACHMENT_TYPES.register(modBus);
        modBus.addListener((RegisterDataMapTypesEvent event) -> {
            event.register(Sources.STRENGTH);
            event.register(Heat.SOURCES);
        });
        Field.registerProvider(new BiomeResonanceProvider());
        Field.registerProvider(new TaggedBlockProvider());
        Field.registerProvider(new VernalProvider());
        Field.registerProvider(new ChaosStabilityProvider());
        Field.wire(NeoForge.EVENT_BUS);
        // Chaos.wire throws if it is called a second time, so this constructor must stay its only
        // caller.
        Chaos.wire(NeoForge.EVENT_BUS);
    }

    /**
     * Builds a location in this mod's namespace; for example, id("chaos") gives
     * fundamentalmagic:chaos.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
