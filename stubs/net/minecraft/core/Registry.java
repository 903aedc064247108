// Stand-in for Minecraft's Registry (Minecraft cannot be had here): entries by id, each passed to the
// registry's add callback; tags and data maps read from the data/ JSON files on the classpath.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.RegistryBuilder;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

import org.jetbrains.annotations.Nullable;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    @Nullable
    private final RegistryBuilder.AddCallback<T> onAdd;
    private final Map<ResourceLocation, Holder<T>> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<ResourceLocation>> tags = new HashMap<>();
    private final Map<DataMapType<T, ?>, Map<ResourceLocation, Object>> dataMaps = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, @Nullable RegistryBuilder.AddCallback<T> onAdd) {
        this.key = key;
        this.onAdd = onAdd;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** Adds an entry; the add callback may refuse it by throwing. */
    public Holder<T> register(ResourceKey<T> id, T value) {
        if (onAdd != null) {
            onAdd.onAdd(this, byId.size(), id, value);
        }
        Holder<T> holder = new Holder<>(this, id, value);
        // A second value under an id already present replaces the first here, while Minecraft's
        // registry rejects a duplicate key.
        byId.put(id.location(), holder);
        ids.put(value, id.location());
        return holder;
    }

    @Nullable
    public T get(ResourceLocation id) {
        Holder<T> holder = byId.get(id);
        return holder == null ? null : holder.value();
    }

    @Nullable
    public ResourceLocation getKey(T value) {
        return ids.get(value);
    }

    public Stream<T> stream() {
        return byId.values().stream().map(Holder::value);
    }

    public Holder<T> getHolderOrThrow(ResourceKey<T> id) {
        Holder<T> holder = byId.get(id.location());
        if (holder == null) {
            throw new IllegalStateException("Missing key in " + key.location() + ": " + id.location());
        }
        return holder;
    }

    /** Reads a data map's file, decoding each value with the map's codec. */
    public void loadDataMap(DataMapType<T, ?> type) {
        Map<ResourceLocation, Object> values = new HashMap<>();
        for (JsonObject file : read("data_maps", type.id())) {
            for (Map.Entry<String, JsonElement> entry : file.getAsJsonObject("values").entrySet()) {
                // Keys are parsed as plain ids and each value decoded directly; NeoForge data map
                // files may also key by #tag and list removals, which this stub does not read.
                values.put(ResourceLocation.parse(entry.getKey()),
                        type.codec().parse(JsonOps.INSTANCE, entry.getValue()).getOrThrow());
            }
        }
        dataMaps.put(type, values);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    <A> A data(DataMapType<T, A> type, ResourceLocation id) {
        Map<ResourceLocation, Object> values = dataMaps.get(type);
        return values == null ? null : (A) values.get(id);
    }

    /** The ids a tag holds, read once from its files. */
    Set<ResourceLocation> tagged(TagKey<T> tag) {
        return tags.computeIfAbsent(tag, t -> {
            Set<ResourceLocation> members = new HashSet<>();
            for (JsonObject file : read("tags", t.location())) {
                // Each entry is taken as a plain id; Minecraft's tag files may also list #tags and
                // optional {id, required} objects, which this stub does not resolve.
                file.getAsJsonArray("values").forEach(id -> members.add(ResourceLocation.parse(id.getAsString())));
            }
            return members;
        });
    }

    /** Every classpath file {@code data/<namespace>/<folder>/<registry>/<path>.json}. */
    private List<JsonObject> read(String folder, ResourceLocation file) {
        String path = "data/" + file.getNamespace() + "/" + folder + "/" + key.location().getPath() + "/" + file.getPath() + ".json";
        List<JsonObject> files = new ArrayList<>();
        try {
            for (URL url : Collections.list(Registry.class.getClassLoader().getResources(path))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    files.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return files;
    }
}
