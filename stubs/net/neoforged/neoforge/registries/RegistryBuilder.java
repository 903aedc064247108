// Stand-in for NeoForge's RegistryBuilder (NeoForge cannot be had here): makes a registry with its add
// callback.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public class RegistryBuilder<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private AddCallback<T> onAdd;

    public RegistryBuilder(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** The stand-in has no clients to sync a registry to. */
    public RegistryBuilder<T> sync(boolean sync) {
        return this;
    }

    public RegistryBuilder<T> onAdd(AddCallback<T> callback) {
        this.onAdd = callback;
        return this;
    }

    public Registry<T> create() {
        return new Registry<>(key, onAdd);
    }

    /** Called for each entry as it is added; throwing refuses the entry. */
    @FunctionalInterface
    public interface AddCallback<T> {
        void onAdd(Registry<T> registry, int id, ResourceKey<T> key, T value);
    }
}
