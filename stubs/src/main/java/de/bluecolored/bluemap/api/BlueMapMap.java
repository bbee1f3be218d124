// Stand-in for BlueMap's BlueMapMap: a map and its marker sets, by id.
package de.bluecolored.bluemap.api;

import java.util.HashMap;
import java.util.Map;

import de.bluecolored.bluemap.api.markers.MarkerSet;

public final class BlueMapMap {
    private final String id;
    private final Map<String, MarkerSet> markerSets = new HashMap<>();

    BlueMapMap(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Map<String, MarkerSet> getMarkerSets() {
        return markerSets;
    }
}
