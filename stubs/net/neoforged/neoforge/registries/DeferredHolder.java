// Stand-in for NeoForge's DeferredHolder (NeoForge cannot be had here): an entry that a DeferredRegister
// adds later, readable once it has been.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private R value;

    DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    ResourceKey<R> getKey() {
        return key;
    }

    void bind(R registered) {
        value = registered;
    }

    /** @throws IllegalStateException before the entry is registered */
    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        if (value == null) {
            throw new IllegalStateException("Trying to access unbound value: " + key.location());
        }
        return (T) value;
    }
}
