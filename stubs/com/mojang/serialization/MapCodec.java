// Stand-in for DataFixerUpper's MapCodec (the host's libraries cannot be had here): one named field of a
// JSON object, read with its codec.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

/**
 * @param fallback what a missing field reads; {@code null} makes the field required
 */
public record MapCodec<A>(String name, Codec<A> codec, A fallback) {
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public DataResult<A> decode(JsonObject object) {
        if (!object.has(name)) {
            return fallback != null ? DataResult.success(fallback) : DataResult.error(() -> "No key " + name + " in " + object);
        }
        return codec.parse(JsonOps.INSTANCE, object.get(name));
    }

    public void encode(A value, JsonObject into) {
        into.add(name, codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow());
    }
}
