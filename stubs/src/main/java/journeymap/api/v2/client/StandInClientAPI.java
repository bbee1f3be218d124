// Stand-in for JourneyMap's own IClientAPI implementation: keeps the shown overlays and loads the annotated plugins.
package journeymap.api.v2.client;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.common.JourneyMapPlugin;

import net.neoforged.fml.ModList;

public final class StandInClientAPI implements IClientAPI {
    private final Set<PolygonOverlay> shown = new LinkedHashSet<>();

    @Override
    public synchronized void show(PolygonOverlay overlay) {
        shown.add(overlay);
    }

    @Override
    public synchronized void remove(PolygonOverlay overlay) {
        shown.remove(overlay);
    }

    /**
     * Host side: the overlays shown and not removed, in the order first shown.
     */
    public synchronized List<PolygonOverlay> getShownOverlays() {
        return List.copyOf(shown);
    }

    /**
     * Host side: constructs every loaded class annotated with JourneyMapPlugin and initializes it
     * with this API.
     */
    public List<IClientPlugin> loadPlugins() {
        List<IClientPlugin> plugins = new ArrayList<>();
        for (Class<?> type : ModList.get().annotatedClasses(JourneyMapPlugin.class)) {
            IClientPlugin plugin;
            try {
                plugin = type.asSubclass(IClientPlugin.class).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create JourneyMap plugin " + type.getName(), e);
            }
            plugin.initialize(this);
            plugins.add(plugin);
        }
        return plugins;
    }
}
