/*
 * Mirrors the claims held in ClientClaimMapState onto the JourneyMap map as outlined, shaded
 * rectangles. After initialize stores the API handle and registers a per-tick listener, each
 * client tick compares the state's revision with the last one seen and rebuilds overlays only when
 * it has changed. The overlays map, keyed by claim id, carries overlay objects from one refresh to
 * the next so an existing overlay is updated in place rather than recreated. Overlays whose claim
 * id no longer appears in the snapshot are taken off the map and dropped.
 */
package fr.lorrilor.evoclaim.compat.journeymap;

import fr.lorrilor.evoclaim.claim.map.ClaimMapSnapshot;
import fr.lorrilor.evoclaim.network.ClientClaimMapState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.client.model.MapPolygon;
import journeymap.api.v2.client.model.ShapeProperties;
import journeymap.api.v2.common.JourneyMapPlugin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

@JourneyMapPlugin(apiVersion = "2.0.0")
public final class EvoClaimJourneyMapPlugin implements IClientPlugin {
    private final Map<String, PolygonOverlay> overlays = new HashMap<>();
    private IClientAPI api;
    /**
     * Starts at -1 so the first tick refreshes whenever the state's revision is anything other
     * than -1.
     */
    private long lastRevision = -1L;

    @Override
    public void initialize(IClientAPI journeyMapApi) {
        api = journeyMapApi;
        NeoForge.EVENT_BUS.addListener(this::onClientTick);
    }

    @Override
    public String getModId() {
        return "evoclaim";
    }

    private void onClientTick(ClientTickEvent.Post event) {
        long revision = ClientClaimMapState.revision();
        // An unchanged revision means the claim list is the same, so the whole rebuild is skipped
        // for this tick.
        if (revision == lastRevision) {
            return;
        }
        lastRevision = revision;
        refresh();
    }

    private void refresh() {
        // Refresh does nothing until initialize has supplied the API.
        if (api == null) {
            return;
        }
        // Collects every id present in this snapshot so stale overlays can be found afterwards.
        Set<String> activeIds = new HashSet<>();
        for (ClaimMapSnapshot claim : ClientClaimMapState.claims()) {
            String id = claim.id();
            activeIds.add(id);
            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, claim.dimension());
            ShapeProperties properties = properties(claim.admin());
            MapPolygon polygon = polygon(claim);
            PolygonOverlay overlay = overlays.get(id);
            // An existing overlay keeps the dimension it was created with; only its outline and
            // style are replaced.
            if (overlay == null) {
                overlay = new PolygonOverlay("evoclaim", dimension, properties, polygon);
                overlays.put(id, overlay);
            } else {
                overlay.setOuterArea(polygon).setShapeProperties(properties);
            }
            // An exception from show is swallowed so one failing claim does not stop the remaining
            // claims from being drawn.
            try {
                api.show(overlay);
            } catch (Exception ignored) {
            }
        }
        // removeIf drops the map entry for every id missing from the snapshot, even when
        // api.remove throws.
        overlays.entrySet().removeIf(entry -> {
            if (activeIds.contains(entry.getKey())) {
                return false;
            }
            try {
                api.remove(entry.getValue());
            } catch (Exception ignored) {
            }
            return true;
        });
    }

    private static ShapeProperties properties(boolean admin) {
        // Admin claims get one colour and other claims another; stroke and fill share it, with the
        // fill drawn at 20% opacity.
        int color = admin ? 0xAA33FF : 0x55FF55;
        return new ShapeProperties()
                .setStrokeColor(color)
                .setFillColor(color)
                .setStrokeOpacity(0.90F)
                .setFillOpacity(0.20F)
                .setStrokeWidth(2.0F);
    }

    /**
     * Claim bounds are inclusive block coordinates, so the far edges sit at max + 1; for example
     * minX 0 and maxX 15 give edges 0 and 16, a 16-block width. The height comes from the statue's
     * Y.
     */
    private static MapPolygon polygon(ClaimMapSnapshot claim) {
        int y = claim.statuePos().getY();
        return new MapPolygon(
                new BlockPos(claim.maxX() + 1, y, claim.maxZ() + 1),
                new BlockPos(claim.maxX() + 1, y, claim.minZ()),
                new BlockPos(claim.minX(), y, claim.minZ()),
                new BlockPos(claim.minX(), y, claim.maxZ() + 1));
    }
}
