/*
 * Shows claims as rectangle markers on every BlueMap map and keeps them in sync with the server's
 * claim list. `init` registers a refresh for when BlueMap enables, plus a server-tick listener
 * that refreshes every 100 ticks. Each refresh reads `ClaimManager`'s persistent claim snapshots
 * and writes one marker per claim into a shared marker set on each map of the matching world. It
 * then removes claim markers whose claim no longer exists. Markers are keyed by statue position,
 * so a changed claim overwrites its previous marker.
 */
package fr.lorrilor.evoclaim.compat.bluemap;

import de.bluecolored.bluemap.api.BlueMapAPI;
import de.bluecolored.bluemap.api.BlueMapMap;
import de.bluecolored.bluemap.api.BlueMapWorld;
import de.bluecolored.bluemap.api.markers.MarkerSet;
import de.bluecolored.bluemap.api.markers.ShapeMarker;
import de.bluecolored.bluemap.api.math.Color;
import de.bluecolored.bluemap.api.math.Shape;

import fr.lorrilor.evoclaim.claim.ClaimManager;
import fr.lorrilor.evoclaim.claim.map.ClaimMapSnapshot;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class BlueMapIntegration {

    /**
     * `computeIfAbsent` reuses the set stored under this id, so repeated refreshes do not create
     * duplicate sets.
     */
    private static final String MARKER_SET_ID = "evoclaim_claims";
    private static int ticks = 0;

    private BlueMapIntegration() {}

    public static void init() {
        // If no server is running when BlueMap enables, nothing is drawn until the first
        // tick-driven refresh.
        BlueMapAPI.onEnable(api -> {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) refresh(api, server);
        });

        // The listener is registered regardless of BlueMap's state. `getInstance` stays empty
        // while BlueMap is disabled, so those ticks only count.
        NeoForge.EVENT_BUS.addListener(BlueMapIntegration::onServerTick);
    }

    private static void onServerTick(ServerTickEvent.Post event) {
        ticks++;

        // 5 secondes à 20 TPS
        if (ticks < 100) return;
        ticks = 0;

        BlueMapAPI.getInstance().ifPresent(api -> refresh(api, event.getServer()));
    }

    private static void refresh(BlueMapAPI api, MinecraftServer server) {
        Collection<ClaimMapSnapshot> claims = ClaimManager.getPersistentClaims(server);

        for (BlueMapWorld blueWorld : api.getWorlds()) {
            // Collected per world and accumulated across its maps. Every map of a world receives
            // the same claims, so pruning on any of them keeps all current ids.
            Set<String> validMarkerIds = new HashSet<>();

            for (BlueMapMap map : blueWorld.getMaps()) {
                MarkerSet markerSet = map.getMarkerSets().computeIfAbsent(
                    MARKER_SET_ID,
                    id -> MarkerSet.builder().label("EvoClaim").build()
                );

                for (ClaimMapSnapshot claim : claims) {
                    // BlueMap names a world "<world folder>#<dimension id>", so a claim belongs to the
                    // world whose id ends with its dimension.
                    if (!blueWorld.getId().endsWith("#" + claim.dimension())) continue;

                    String markerId = "claim_" + claim.statuePos().asLong();
                    validMarkerIds.add(markerId);

                    // `put` replaces any marker with the same id, so name, size or admin changes
                    // show on the next refresh.
                    markerSet.getMarkers().put(markerId, createMarker(claim));
                }

                // Runs after the current claims are added, and prunes only ids with the `claim_`
                // prefix, so other markers in the set stay.
                markerSet.getMarkers().keySet().removeIf(id ->
                    id.startsWith("claim_") && !validMarkerIds.contains(id)
                );
            }
        }
    }

    /**
     * Admin claims are drawn purple and others green, with a nearly opaque line and a faint fill.
     */
    private static ShapeMarker createMarker(ClaimMapSnapshot claim) {
        Color line = claim.admin()
                ? new Color(170, 51, 255, 0.90f)
                : new Color(85, 255, 85, 0.90f);

        Color fill = claim.admin()
                ? new Color(170, 51, 255, 0.20f)
                : new Color(85, 255, 85, 0.20f);

        // Size appears twice because claims are square, for example "Home - 32 x 32".
        String label = claim.claimName() + " - " + claim.size() + " x " + claim.size();

        // Max coordinates are inclusive block positions while rectangle edges are block
        // boundaries. For example, minX 0 and maxX 15 give edges 0 and 16, covering 16 blocks.
        Shape shape = Shape.createRect(
                claim.minX(),
                claim.minZ(),
                claim.maxX() + 1,
                claim.maxZ() + 1
        );

        // The shape is drawn at the statue's height, and depth testing is off so it stays visible
        // through terrain.
        return ShapeMarker.builder()
                .label(label)
                .shape(shape, claim.statuePos().getY())
                .lineColor(line)
                .fillColor(fill)
                .lineWidth(3)
                .depthTestEnabled(false)
                .build();
    }
}
