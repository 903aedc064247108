// Stand-in for Minecraft's RegistryAccess (Minecraft cannot be had here): the registries of a running
// server, by key.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

public final class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

    /**
     * Registries can be added at any time here; Minecraft's RegistryAccess offers no such method.
     */
    public void add(Registry<?> registry) {
        registries.put(registry.key(), registry);
    }

    public List<Registry<?>> registries() {
        return new ArrayList<>(registries.values());
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<T>> key) {
        Registry<?> registry = registries.get(key);
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key.location());
        }
        return (Registry<T>) registry;
    }
}
