// Stand-in for FML's loading: reads every META-INF/neoforge.mods.toml on the class path, finds the @Mod and
// @EventBusSubscriber classes in the jar or folder that holds it (read with ASM, loaded only when marked), builds
// each @Mod class with its mod bus and container, registers the subscribers on the game bus, then fires registration
// (data components, then items) and payload registration on every mod bus. The Mixin agent has applied the mixins
// the tomls name before any of this runs.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class FMLLoader {
    public static final String GECKOLIB = "geckolib";
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static final Set<String> MOD_IDS = new LinkedHashSet<>();

    private FMLLoader() {}

    /** Loads the mods once; later calls only change whether GeckoLib counts as installed. */
    public static synchronized List<ModContainer> load(boolean geckoLibInstalled) {
        if (MODS.isEmpty()) {
            try {
                loadMods(geckoLibInstalled);
            } catch (IOException | ReflectiveOperationException e) {
                throw new IllegalStateException("Mod loading failed", e);
            }
        }
        setModList(geckoLibInstalled);
        return Collections.unmodifiableList(MODS);
    }

    private static void setModList(boolean geckoLibInstalled) {
        Set<String> ids = new LinkedHashSet<>(MOD_IDS);
        // GeckoLib counts as loaded on this flag alone, with none of its classes found; FML lists
        // only mods it actually found.
        if (geckoLibInstalled) ids.add(GECKOLIB);
        ModList.get().setMods(ids);
    }

    private static void loadMods(boolean geckoLibInstalled) throws IOException, ReflectiveOperationException {
        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (URL toml : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            try (InputStream in = toml.openStream()) {
                boolean modsTable = false;
                for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                    // Only lines of the form modId = "..." inside [[mods]] tables are read, by
                    // pattern, rather than the file being parsed as TOML as FML does.
                    if (line.startsWith("[")) modsTable = line.trim().equals("[[mods]]");
                    Matcher m = MOD_ID.matcher(line);
                    if (modsTable && m.find()) MOD_IDS.add(m.group(1));
                }
            }
            for (String name : classNames(toml)) {
                String marker = marker(toml, name);
                if (marker == null) continue;
                Class<?> type = Class.forName(name.replace('/', '.'), false, ClassLoader.getSystemClassLoader());
                if (type.isAnnotationPresent(Mod.class)) modClasses.add(type);
                if (type.isAnnotationPresent(EventBusSubscriber.class)) subscribers.add(type);
            }
        }
        setModList(geckoLibInstalled);
        // Mods are built in class-path order; FML sorts them by their declared dependencies.
        for (Class<?> type : modClasses) {
            IEventBus modBus = BusBuilder.builder().build();
            ModContainer container = new ModContainer(type.getAnnotation(Mod.class).value(), modBus);
            construct(type, modBus, container);
            MODS.add(container);
        }
        // Every subscriber goes on the game bus for both sides; FML honours the annotation's bus
        // and side settings.
        for (Class<?> type : subscribers) NeoForge.EVENT_BUS.register(type);
        for (Registry<?> registry : List.of(BuiltInRegistries.DATA_COMPONENT_TYPE, BuiltInRegistries.ITEM)) {
            for (ModContainer mod : MODS) mod.getEventBus().post(new RegisterEvent(registry));
        }
        for (ModContainer mod : MODS) mod.getEventBus().post(new RegisterPayloadHandlersEvent());
    }

    private static void construct(Class<?> type, IEventBus modBus, ModContainer container) throws ReflectiveOperationException {
        // Only (IEventBus, ModContainer) or (IEventBus) constructors are matched, else the public
        // no-argument one; FML also accepts Dist and takes these parameters in any order.
        for (Constructor<?> ctor : type.getConstructors()) {
            Class<?>[] params = ctor.getParameterTypes();
            if (params.length == 2 && params[0] == IEventBus.class && params[1] == ModContainer.class) {
                ctor.newInstance(modBus, container);
                return;
            }
            if (params.length == 1 && params[0] == IEventBus.class) {
                ctor.newInstance(modBus);
                return;
            }
        }
        type.getConstructor().newInstance();
    }

    /** The class files beside the toml: every entry of its jar, or every file under its folder. */
    private static List<String> classNames(URL toml) throws IOException {
        List<String> names = new ArrayList<>();
        if ("jar".equals(toml.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    if (entry.getName().endsWith(".class") && !entry.getName().contains("module-info")) names.add(entry.getName());
                }
            }
        } else {
            Path root;
            try {
                root = Paths.get(toml.toURI()).getParent().getParent();
            } catch (java.net.URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class"))
                        .forEach(p -> names.add(root.relativize(p).toString().replace('\\', '/')));
            }
        }
        return names.stream().map(n -> n.substring(0, n.length() - ".class".length())).toList();
    }

    /** The class's @Mod or @EventBusSubscriber marker, read from its bytes without loading it; null when it has none. */
    private static String marker(URL toml, String name) throws IOException {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(name + ".class")) {
            if (in == null) return null;
            String[] found = new String[1];
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (descriptor.equals("Lnet/neoforged/fml/common/Mod;") || descriptor.equals("Lnet/neoforged/fml/common/EventBusSubscriber;")) {
                        found[0] = descriptor;
                    }
                    return null;
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            return found[0];
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }
}
