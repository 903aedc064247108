// Stand-in for NeoForge's BlockCapability (NeoForge cannot be had here): a capability's name, type and
// context; the stand-in host has no block entities to expose one.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

public record BlockCapability<T, C>(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
    /** A capability asked for through a face, which may be null. */
    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return new BlockCapability<>(name, typeClass, Direction.class);
    }
}
