// Stand-in for NeoForge's NewRegistryEvent (NeoForge cannot be had here): posted on the mod bus for mods to
// add their own registries to the server's.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.neoforged.bus.api.Event;

public class NewRegistryEvent extends Event {
    private final RegistryAccess registries;

    public NewRegistryEvent(RegistryAccess registries) {
        this.registries = registries;
    }

    public void register(Registry<?> registry) {
        registries.add(registry);
    }
}
