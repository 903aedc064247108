// Stand-in for FML's ModConfig (NeoForge cannot be had here): only the config type the mod registers.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        COMMON
    }
}
