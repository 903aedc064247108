// Stand-in for DataFixerUpper's Codec (the host's libraries cannot be had here): encodes to and decodes
// from Gson's JSON; only the codecs and members the mod calls.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.function.Function;

public interface Codec<A> {
    Codec<String> STRING = of(JsonPrimitive::new, json -> json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()
            ? DataResult.success(json.getAsString())
            : DataResult.error(() -> "Not a string: " + json));

    Codec<Float> FLOAT = of(JsonPrimitive::new, json -> json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()
            ? DataResult.success(json.getAsFloat())
            : DataResult.error(() -> "Not a number: " + json));

    DataResult<JsonElement> encodeStart(JsonOps ops, A value);

    DataResult<A> parse(JsonOps ops, JsonElement json);

    /** Floats from min to max inclusive; a value outside fails to decode. */
    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.comapFlatMap(value -> value >= min && value <= max
                ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]"), value -> value);
    }

    /** Decodes through {@code to}, which may fail, and encodes through {@code from}. */
    default <S> Codec<S> comapFlatMap(Function<A, DataResult<S>> to, Function<S, A> from) {
        return of(value -> encodeStart(JsonOps.INSTANCE, from.apply(value)).getOrThrow(), json -> parse(JsonOps.INSTANCE, json).flatMap(to));
    }

    /** A required field of an object. */
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this, null);
    }

    /** A field that reads {@code fallback} when the object lacks it. */
    default MapCodec<A> optionalFieldOf(String name, A fallback) {
        return new MapCodec<>(name, this, fallback);
    }

    private static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, DataResult<A>> decoder) {
        return new Codec<>() {
            @Override
            public DataResult<JsonElement> encodeStart(JsonOps ops, A value) {
                return DataResult.success(encoder.apply(value));
            }

            @Override
            public DataResult<A> parse(JsonOps ops, JsonElement json) {
                return decoder.apply(json);
            }
        };
    }
}
