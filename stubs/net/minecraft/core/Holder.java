// Stand-in for Minecraft's Holder, with NeoForge's data map lookup (the host cannot be had here): a
// registered value with its id, answering tag and data map questions from its registry.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

import org.jetbrains.annotations.Nullable;

public final class Holder<T> {
    private final Registry<T> registry;
    private final ResourceKey<T> key;
    private final T value;

    Holder(Registry<T> registry, ResourceKey<T> key, T value) {
        this.registry = registry;
        this.key = key;
        this.value = value;
    }

    public T value() {
        return value;
    }

    public boolean is(TagKey<T> tag) {
        return registry.tagged(tag).contains(key.location());
    }

    /** The value of a registered data map for this entry, or null when the map has none. */
    @Nullable
    public <A> A getData(DataMapType<T, A> type) {
        return registry.data(type, key.location());
    }
}
