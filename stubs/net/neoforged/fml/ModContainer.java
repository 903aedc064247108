// Stand-in for FML's ModContainer (NeoForge cannot be had here): a loaded mod and the configs it registers.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    /** By file name, {@code <modid>-<type>.toml}. */
    private final Map<String, ModConfigSpec> configs = new LinkedHashMap<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        configs.put(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml", spec);
    }

    /** Loads each registered config from its file in {@code folder}. */
    public void loadConfigs(Path folder) {
        configs.forEach((file, spec) -> spec.load(folder.resolve(file)));
    }
}
