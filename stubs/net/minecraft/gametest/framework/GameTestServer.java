// Stand-in for the host's game test server (Minecraft and NeoForge cannot be had here): it loads the mod
// as the loader does, makes the overworld, and runs every game test of the mod, printing the results.
package net.minecraft.gametest.framework;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.NewRegistryEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

public final class GameTestServer {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final ClassLoader LOADER = GameTestServer.class.getClassLoader();
    private static final long SEED = 24301L;
    /** Tests sit this many blocks apart, so their loaded chunks never touch. */
    private static final int SPACING = 128;
    /** Chunks loaded around each test's own. */
    private static final int LOADED_RADIUS = 3;
    /** Tests the stand-in host cannot run, and why. */
    private static final Map<String, String> LEFT_OUT = Map.of("baselineNoise",
            "pins Minecraft's own noise values, which the stand-in simplex noise does not reproduce");

    private GameTestServer() {
    }

    public static void main(String[] args) throws Exception {
        List<Class<?>> classes = modClasses();
        ServerLevel level = boot(classes);
        int passed = 0;
        int failed = 0;
        int skipped = 0;
        for (Method test : tests(classes)) {
            String name = test.getDeclaringClass().getSimpleName() + "." + test.getName();
            // A listed test is skipped by method name alone, whichever holder class declares it;
            // Minecraft's game test server keeps no such list.
            String why = LEFT_OUT.get(test.getName());
            if (why != null) {
                System.out.println("SKIP " + name + ": " + why);
                skipped++;
                continue;
            }
            // Tests run one at a time here, each to its end before the next; Minecraft's server
            // runs a batch's tests side by side.
            String failure = run(level, test, new BlockPos((passed + failed) * SPACING, 64, 0));
            if (failure == null) {
                System.out.println("PASS " + name);
                passed++;
            } else {
                System.out.println("FAIL " + name + ": " + failure);
                failed++;
            }
        }
        level.unload();
        System.out.println(passed + " passed, " + failed + " failed, " + skipped + " skipped");
        System.exit(failed == 0 ? 0 : 1);
    }

    /** Loads the mod on the classpath and returns its running overworld. */
    public static ServerLevel boot() throws Exception {
        return boot(modClasses());
    }

    private static ServerLevel boot(List<Class<?>> classes) throws Exception {
        // One bus is shared by every mod listed in the mods.toml here; under FML each mod
        // container has its own mod event bus.
        IEventBus modBus = BusBuilder.builder().build();
        RegistryAccess registries = new RegistryAccess();
        registries.add(Blocks.REGISTRY);
        registries.add(Biomes.REGISTRY);
        registries.add(NeoForgeRegistries.ATTACHMENT_TYPES);
        Config modsToml;
        try (Reader reader = new InputStreamReader(LOADER.getResourceAsStream(MODS_TOML), StandardCharsets.UTF_8)) {
            modsToml = new TomlParser().parse(reader);
        }
        for (Config mod : modsToml.<List<Config>>get("mods")) {
            String modId = mod.get("modId");
            Class<?> entry = classes.stream()
                    .filter(type -> type.isAnnotationPresent(Mod.class) && type.getAnnotation(Mod.class).value().equals(modId))
                    .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod class for " + modId));
            ModContainer container = new ModContainer(modId);
            // Only a public constructor taking an IEventBus and then a ModContainer is looked up;
            // FML also accepts other argument sets, such as none or one with a Dist.
            entry.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            container.loadConfigs(Path.of("config"));
        }
        modBus.post(new NewRegistryEvent(registries));
        for (Registry<?> registry : registries.registries()) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new RegisterDataMapTypesEvent(registries));
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent());
        return new ServerLevel(Level.OVERWORLD, SEED, registries,
                registries.registryOrThrow(Registries.BIOME).getHolderOrThrow(Biomes.PLAINS));
    }

    /** Every class of the mod file that holds the mods.toml, as the loader scans it. */
    private static List<Class<?>> modClasses() throws Exception {
        URL modsToml = Objects.requireNonNull(LOADER.getResource(MODS_TOML), "No " + MODS_TOML + " on the classpath");
        Path root = Path.of(modsToml.toURI()).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, LOADER));
            }
        }
        return classes;
    }

    /** The @GameTest methods of the @GameTestHolder classes, by class and then name. */
    private static List<Method> tests(List<Class<?>> classes) {
        return classes.stream().filter(type -> type.isAnnotationPresent(GameTestHolder.class))
                .flatMap(type -> Arrays.stream(type.getMethods()))
                .filter(method -> method.isAnnotationPresent(GameTest.class))
                .sorted(Comparator.comparing((Method method) -> method.getDeclaringClass().getName()).thenComparing(Method::getName))
                .toList();
    }

    /**
     * Runs one test at {@code origin} with the chunks around it loaded, ticking the level until the test
     * succeeds, fails or times out.
     *
     * @return null when it passed, else why it failed
     */
    private static String run(ServerLevel level, Method test, BlockPos origin) {
        ChunkPos centre = new ChunkPos(origin);
        for (int dx = -LOADED_RADIUS; dx <= LOADED_RADIUS; dx++) {
            for (int dz = -LOADED_RADIUS; dz <= LOADED_RADIUS; dz++) {
                level.getChunk(centre.x + dx, centre.z + dz, ChunkStatus.FULL, true);
            }
        }
        GameTestHelper helper = new GameTestHelper(level, origin);
        // Only the timeout is read from @GameTest: template and batch go unused here, while
        // Minecraft's server builds each test on its template structure and groups tests by batch.
        int timeout = test.getAnnotation(GameTest.class).timeoutTicks();
        try {
            test.invoke(null, helper);
            for (int tick = 0; tick < timeout && !helper.succeeded(); tick++) {
                level.tick();
                helper.tick();
            }
        } catch (InvocationTargetException e) {
            return String.valueOf(e.getCause());
        } catch (ReflectiveOperationException | RuntimeException | AssertionError e) {
            return String.valueOf(e);
        }
        return helper.succeeded() ? null : "timed out after " + timeout + " ticks";
    }
}
