// Stand-in for DataFixerUpper's RecordCodecBuilder (the host's libraries cannot be had here): a codec for
// a record of two fields, the one form the mod builds.
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.util.function.BiFunction;
import java.util.function.Function;

public record RecordCodecBuilder<O, F>(MapCodec<F> field, Function<O, F> getter) {
    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    public static final class Instance<O> {
        /**
         * Takes exactly two fields in this stub; DataFixerUpper's group has overloads for one to
         * sixteen.
         */
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> first, RecordCodecBuilder<O, F2> second) {
            return new P2<>(first, second);
        }
    }

    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> first, RecordCodecBuilder<O, F2> second) {
        public Codec<O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return new Codec<>() {
                @Override
                public DataResult<JsonElement> encodeStart(JsonOps ops, O value) {
                    JsonObject object = new JsonObject();
                    // A field that fails to encode throws here through MapCodec.encode, where
                    // DataFixerUpper returns an error result.
                    first.field().encode(first.getter().apply(value), object);
                    second.field().encode(second.getter().apply(value), object);
                    return DataResult.success(object);
                }

                @Override
                public DataResult<O> parse(JsonOps ops, JsonElement json) {
                    if (!json.isJsonObject()) {
                        return DataResult.error(() -> "Not an object: " + json);
                    }
                    JsonObject object = json.getAsJsonObject();
                    return first.field().decode(object).flatMap(a -> second.field().decode(object)
                            .flatMap(b -> DataResult.success(constructor.apply(a, b))));
                }
            };
        }
    }
}
