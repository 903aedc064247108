package com.zentafen.fundamental.api.field;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.zentafen.fundamental.FundamentalMagic;

import io.netty.buffer.ByteBuf;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.RegistryBuilder;

/**
 * A magical quality an essence source leans toward.
 *
 * <p>Instances live in {@link #REGISTRY} and stay stable for {@link #id()}; compare
 * by reference. The built-ins are declared below; add-ons register their own into
 * {@link #REGISTRY}.
 */
public final class Resonance {
  /** The resonance registry key; entries sync to clients. */
  public static final ResourceKey<Registry<Resonance>> REGISTRY_KEY =
      ResourceKey.createRegistryKey(FundamentalMagic.id("resonance"));

  /** The resonance registry; an entry must be registered under its own id. */
  public static final Registry<Resonance> REGISTRY =
      new RegistryBuilder<>(REGISTRY_KEY)
          .sync(true)
          .onAdd((registry, id, key, value) -> {
            // Keeps the registry key equal to value.id(), so byId, read and both codecs resolve to
            // the very instance that was registered.
            if (!key.location().equals(value.id())) {
              throw new IllegalStateException(
                  "Resonance " + value.id() + " registered as " + key.location());
            }
          })
          .create();

  /**
   * Precedence decides exact weight ties. An add-on with precedence 150 sorts between VERDANT and
   * DEEP.
   */
  public static final Resonance VERDANT = new Resonance(FundamentalMagic.id("verdant"), 0x5FBF5A, 100);
  public static final Resonance DEEP = new Resonance(FundamentalMagic.id("deep"), 0x6F6FA8, 200);
  public static final Resonance STORM = new Resonance(FundamentalMagic.id("storm"), 0x8FD4E8, 300);
  public static final Resonance STILL = new Resonance(FundamentalMagic.id("still"), 0xBFE8FF, 400);
  public static final Resonance ARCANE = new Resonance(FundamentalMagic.id("arcane"), 0xC77DFF, 500);

  /**
   * By {@link #precedence} ascending, then id. The one ordering used to break
   * ties between resonances, and to sort any resonance list.
   */
  public static final Comparator<Resonance> ORDER =
      Comparator.comparingInt(Resonance::precedence).thenComparing(Resonance::id);

  /** Serializes by id; unknown ids are errors at load. */
  public static final Codec<Resonance> CODEC = Codec.STRING.comapFlatMap(
      Resonance::read,
      resonance -> resonance.id.toString());

  /** Writes the id and reads it back to the registered instance. */
  public static final StreamCodec<ByteBuf, Resonance> STREAM_CODEC =
      ResourceLocation.STREAM_CODEC.map(
          id -> byId(id).orElseThrow(() -> new IllegalArgumentException("Unknown resonance " + id)),
          Resonance::id);

  private final ResourceLocation id;

  private final int color;

  private final int precedence;

  /**
   * Add-ons construct their own instances and must register each under its id, or onAdd throws.
   * Equality is by reference, so two instances sharing an id are distinct.
   */
  public Resonance(ResourceLocation id, int color, int precedence) {
    this.id = id;
    this.color = color;
    this.precedence = precedence;
  }

  public ResourceLocation id() {
    return id;
  }

  /** A resonance identity colour usable by overlays. */
  public int color() {
    return color;
  }

  /** Sort key in {@link #ORDER}; the lower value wins exact weight ties. */
  public int precedence() {
    return precedence;
  }

  public String getSerializedName() {
    return id.getPath();
  }

  /** All resonances, sorted by {@link #ORDER} for a stable display. */
  public static List<Resonance> all() {
    // Sorts on every call; the registry's own order is not relied on.
    return REGISTRY.stream().sorted(ORDER).toList();
  }

  /** Looks up a resonance by full id, built-in or add-on. */
  public static Optional<Resonance> byId(ResourceLocation id) {
    // Empty for an unregistered id.
    return Optional.ofNullable(REGISTRY.get(id));
  }

  /**
   * Resolves a stored resonance string to a registered instance. A bare path means
   * {@code fundamentalmagic:<path>}. Unparseable or unknown ids are errors.
   */
  public static DataResult<Resonance> read(String saved) {
    // A bare path such as "verdant" becomes fundamentalmagic:verdant. Text with a colon is parsed
    // whole, and an unparseable string yields a null id and an error.
    ResourceLocation id = saved.indexOf(':') < 0
        ? ResourceLocation.tryParse(FundamentalMagic.MODID + ":" + saved)
        : ResourceLocation.tryParse(saved);
    Resonance resonance = id == null ? null : REGISTRY.get(id);
    return resonance == null ? DataResult.error(() -> "Unknown resonance " + saved) : DataResult.success(resonance);
  }

  /** {@link #read}, but an unknown value yields an empty result instead of an error. */
  public static Optional<Resonance> lenient(String saved) {
    return read(saved).result();
  }

  @Override
  public String toString() {
    return id.toString();
  }
}
