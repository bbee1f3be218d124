// Stand-in for BlueMap's BlueMapWorld: a server level, by id, and the maps rendered from it.
package de.bluecolored.bluemap.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.level.ServerLevel;

public final class BlueMapWorld {
    private final String id;
    private final List<BlueMapMap> maps = new ArrayList<>();

    /** Host side: the level's world, named as BlueMap names it: the world folder, '#', the dimension id. */
    public BlueMapWorld(ServerLevel level) {
        this.id = level.getServer().getWorldData().getLevelName() + "#" + level.dimension().location();
    }

    public String getId() {
        return id;
    }

    public Collection<BlueMapMap> getMaps() {
        return Collections.unmodifiableList(maps);
    }

    /**
     * Host side: adds a map of this world.
     */
    public BlueMapMap addMap(String mapId) {
        BlueMapMap map = new BlueMapMap(mapId);
        maps.add(map);
        return map;
    }
}
