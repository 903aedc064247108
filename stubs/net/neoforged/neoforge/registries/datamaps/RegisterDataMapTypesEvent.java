// Stand-in for NeoForge's RegisterDataMapTypesEvent (NeoForge cannot be had here): posted on the mod bus; a
// data map registered here is read from its files, and one never registered reads nothing.
package net.neoforged.neoforge.registries.datamaps;

import net.minecraft.core.RegistryAccess;
import net.neoforged.bus.api.Event;

public class RegisterDataMapTypesEvent extends Event {
    private final RegistryAccess registries;

    public RegisterDataMapTypesEvent(RegistryAccess registries) {
        this.registries = registries;
    }

    public <R> void register(DataMapType<R, ?> type) {
        registries.registryOrThrow(type.registryKey()).loadDataMap(type);
    }
}
