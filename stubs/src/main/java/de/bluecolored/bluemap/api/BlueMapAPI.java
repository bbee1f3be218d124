// Stand-in for BlueMap's BlueMapAPI: the API instance, present while BlueMap is enabled, and its enable listeners.
package de.bluecolored.bluemap.api;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class BlueMapAPI {
    private static final List<Consumer<BlueMapAPI>> ENABLE_LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile BlueMapAPI instance;

    private final List<BlueMapWorld> worlds;

    private BlueMapAPI(List<BlueMapWorld> worlds) {
        this.worlds = worlds;
    }

    /**
     * Runs the consumer on every enable, and at once if the API is already enabled.
     */
    public static void onEnable(Consumer<BlueMapAPI> consumer) {
        ENABLE_LISTENERS.add(consumer);
        BlueMapAPI current = instance;
        if (current != null) {
            consumer.accept(current);
        }
    }

    public static Optional<BlueMapAPI> getInstance() {
        return Optional.ofNullable(instance);
    }

    public Collection<BlueMapWorld> getWorlds() {
        return worlds;
    }

    /**
     * Host side: enables the API with these worlds and runs every enable listener registered so
     * far.
     */
    public static BlueMapAPI enable(BlueMapWorld... worlds) {
        BlueMapAPI api = new BlueMapAPI(List.of(worlds));
        instance = api;
        for (Consumer<BlueMapAPI> listener : ENABLE_LISTENERS) {
            listener.accept(api);
        }
        return api;
    }

    /**
     * Host side: removes the instance. Enable listeners stay registered and run again on the next
     * enable.
     */
    public static void disable() {
        instance = null;
    }
}
