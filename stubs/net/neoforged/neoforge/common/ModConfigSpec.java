// Stand-in for NeoForge's ModConfigSpec (NeoForge cannot be had here): int values in a range, read from a
// TOML file by night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final List<IntValue> values;

    private ModConfigSpec(List<IntValue> values) {
        this.values = values;
    }

    /** Reads every value from the file when it exists; a value missing or out of range reads its default. */
    public void load(Path file) {
        Config config = Config.inMemory();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                config = new TomlParser().parse(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (IntValue value : values) {
            value.load(config.get(value.path));
        }
    }

    public static class Builder {
        private final List<IntValue> values = new ArrayList<>();

        /** The stand-in writes no config file, so comments go nowhere. */
        public Builder comment(String comment) {
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            IntValue value = new IntValue(path, defaultValue, min, max);
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class IntValue implements Supplier<Integer> {
        private final String path;
        private final int defaultValue;
        private final int min;
        private final int max;
        private Integer value;

        IntValue(String path, int defaultValue, int min, int max) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
        }

        void load(Object read) {
            value = read instanceof Number number && number.longValue() >= min && number.longValue() <= max
                    ? number.intValue() : defaultValue;
        }

        /** @throws IllegalStateException before the config is loaded */
        @Override
        public Integer get() {
            if (value == null) {
                throw new IllegalStateException("Config value " + path + " read before its config was loaded");
            }
            return value;
        }
    }
}
