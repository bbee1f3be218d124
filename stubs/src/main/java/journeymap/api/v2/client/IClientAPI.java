// Stand-in for JourneyMap's IClientAPI: shows and removes overlays on the map.
package journeymap.api.v2.client;

import journeymap.api.v2.client.display.PolygonOverlay;

public interface IClientAPI {
    void show(PolygonOverlay overlay);

    void remove(PolygonOverlay overlay);
}
