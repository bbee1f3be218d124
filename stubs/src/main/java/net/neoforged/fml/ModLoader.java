// Stand-in for FML's mod loader: reads each neoforge.mods.toml on the classpath, scans that root's classes, constructs the @Mod class on a new mod bus, registers the @EventBusSubscriber classes and posts the registration events.
package net.neoforged.fml;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Unlike FML, which parses mods.toml as TOML and uses annotation data from its scan, this loader
 * pulls mod ids out of the text with a pattern and loads every class file under that file's root
 * without initializing it; the extra ids passed to load are only declared loaded, with no classes
 * behind them.
 */
public final class ModLoader {
    private static final Pattern MOD_ID = Pattern.compile("\\[\\[mods]][^\\[]*?modId\\s*=\\s*\"([a-z0-9_]+)\"");
    private static EntityRenderersEvent.RegisterRenderers renderers;

    private ModLoader() {}

    /**
     * Loads every mod found on the classpath for the given side; the other ids (e.g. "bluemap") are declared loaded
     * beside them. Returns the containers of the constructed mods.
     */
    public static List<ModContainer> load(Dist dist, String... otherLoadedMods) {
        Set<String> modIds = new LinkedHashSet<>();
        List<Class<?>> scanned = new ArrayList<>();
        try {
            for (URL url : java.util.Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                Path toml = Path.of(url.toURI());
                Matcher matcher = MOD_ID.matcher(Files.readString(toml, StandardCharsets.UTF_8));
                while (matcher.find()) {
                    modIds.add(matcher.group(1));
                }
                scan(toml.getParent().getParent(), scanned);
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException exception) {
            throw new IllegalStateException("Mod scan failed", exception);
        }
        Set<String> loaded = new LinkedHashSet<>(modIds);
        loaded.addAll(Arrays.asList(otherLoadedMods));
        ModList.get().setLoaded(loaded, scanned);

        List<ModContainer> containers = new ArrayList<>();
        for (String modId : modIds) {
            IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            ModContainer container = new ModContainer(modId, modBus);
            Class<?> modClass = scanned.stream().filter(type -> type.isAnnotationPresent(Mod.class) && type.getAnnotation(Mod.class).value().equals(modId))
                    .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class found"));
            container.instance = construct(modClass, modBus, container, dist);
            for (Class<?> type : scanned) {
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if (subscriber != null && subscriber.modid().equals(modId) && Arrays.asList(subscriber.value()).contains(dist)) {
                    (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
                }
            }
            containers.add(container);
        }
        for (ModContainer container : containers) {
            // All registration events, including the client's menu-screen and renderer events, are
            // posted in one pass right after construction, not in FML's separate loading stages.
            BuiltInRegistries.REGISTRATION_ORDER.forEach(registry -> container.getEventBus().post(new RegisterEvent(registry)));
            container.getEventBus().post(new RegisterPayloadHandlersEvent());
            if (dist.isClient()) {
                container.getEventBus().post(new RegisterMenuScreensEvent());
                renderers = container.getEventBus().post(new EntityRenderersEvent.RegisterRenderers());
            }
        }
        return containers;
    }

    /** The renderer registrations the client collected while loading. */
    public static EntityRenderersEvent.RegisterRenderers getRenderers() {
        return renderers;
    }

    private static Object construct(Class<?> modClass, IEventBus modBus, ModContainer container, Dist dist) {
        try {
            // Only IEventBus, ModContainer and Dist parameters of the first public constructor are
            // supplied and any other parameter gets null, where FML refuses a mod constructor with
            // other argument types.
            Constructor<?> constructor = modClass.getConstructors()[0];
            Object[] arguments = Arrays.stream(constructor.getParameterTypes())
                    .map(type -> type == IEventBus.class ? modBus : type == ModContainer.class ? container : type == Dist.class ? dist : null)
                    .toArray();
            return constructor.newInstance(arguments);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to construct " + modClass.getName(), exception);
        }
    }

    private static void scan(Path root, List<Class<?>> output) throws IOException, ClassNotFoundException {
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            names = files.map(root::relativize).map(Path::toString).filter(name -> name.endsWith(".class") && !name.contains("module-info"))
                    .map(name -> name.substring(0, name.length() - 6).replace(java.io.File.separatorChar, '.')).sorted().toList();
        }
        for (String name : names) {
            output.add(Class.forName(name, false, ModLoader.class.getClassLoader()));
        }
    }
}
