/*
 * Checks that the server's claim list reaches the client-side ClientClaimMapState, JourneyMap
 * polygon overlays and BlueMap shape markers. Each test starts a fresh server with Alice's player
 * claim at 100,-40 and an operator's admin claim at 2000,2000. It then renames, resizes or
 * recovers a claim and checks that each consumer follows. Recovery completes only after server
 * ticks, so removal checks always tick first. BlueMap is enabled inside a test and disabled after
 * each one, while JourneyMap plugins are loaded once into a static field and reused.
 */
package fr.lorrilor.evoclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.bluecolored.bluemap.api.BlueMapAPI;
import de.bluecolored.bluemap.api.BlueMapMap;
import de.bluecolored.bluemap.api.BlueMapWorld;
import de.bluecolored.bluemap.api.markers.Marker;
import de.bluecolored.bluemap.api.markers.MarkerSet;
import de.bluecolored.bluemap.api.markers.ShapeMarker;
import de.bluecolored.bluemap.api.math.Color;
import de.bluecolored.bluemap.api.math.Shape;

import fr.lorrilor.evoclaim.claim.map.ClaimMapSavedData;
import fr.lorrilor.evoclaim.claim.map.ClaimMapSnapshot;
import fr.lorrilor.evoclaim.network.ClientClaimMapState;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;

import java.util.List;
import java.util.Map;
import java.util.Set;

import journeymap.api.v2.client.StandInClientAPI;
import journeymap.api.v2.client.display.PolygonOverlay;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MapSyncTest {
    /** JourneyMap loads its plugins once per game; each plugin listens to client ticks from then on. */
    private static StandInClientAPI journeyMap;

    /**
     * These fields are reassigned before every test, so no claim or player carries over from one
     * test to the next.
     */
    private MinecraftServer server;
    private ServerPlayer alice;
    private ClaimStatueBlockEntity claim;
    private ServerPlayer op;
    private ClaimStatueBlockEntity adminClaim;

    @BeforeEach
    void startWithAPlayerClaimAndAnAdminClaim() {
        server = TestHost.start();
        alice = TestHost.player("Alice", 0, 100, -40);
        claim = TestHost.place(alice, "claim_statue", 100, -40);
        op = TestHost.player("Op", 2, 2000, 2000);
        adminClaim = TestHost.place(op, "admin_claim_statue", 2000, 2000);
    }

    @AfterEach
    void disableBlueMap() {
        // Without this, a BlueMap integration enabled in one test would stay active against the
        // next test's server.
        BlueMapAPI.disable();
    }

    /**
     * Copies the saved claims so they can be compared with equals against the client list, which
     * must hold the same snapshots in the same order.
     */
    private List<ClaimMapSnapshot> serverClaims() {
        return List.copyOf(ClaimMapSavedData.get(server).all());
    }

    @Test
    void loginAndEachClaimChangeSendTheServerClaimsToTheClientAndLeavingClearsThem() {
        // The players' logins during setup have already sent both claims to the client.
        assertEquals(2, ClientClaimMapState.claims().size());
        assertEquals(serverClaims(), ClientClaimMapState.claims());
        long revision = ClientClaimMapState.revision();
        // A rename reaches the client at once, and the revision rises by exactly one for that
        // single change.
        claim.renameClaim(alice, "Home");
        assertEquals("Home", ClientClaimMapState.claims().get(0).claimName());
        assertEquals(serverClaims(), ClientClaimMapState.claims());
        assertEquals(revision + 1, ClientClaimMapState.revision());

        // Joining as Alice and then disconnecting empties the client list and moves the revision,
        // so the clear can be noticed from the revision alone.
        Minecraft.getInstance().join(alice);
        revision = ClientClaimMapState.revision();
        Minecraft.getInstance().disconnect();
        assertEquals(List.of(), ClientClaimMapState.claims());
        assertNotEquals(revision, ClientClaimMapState.revision());
        // Any new login sends the full list again.
        TestHost.player("Bob", 0, 0, 0);
        assertEquals(serverClaims(), ClientClaimMapState.claims());

        // Recovery finishes within 40 ticks, after which only the admin claim's position is left
        // on the client.
        claim.requestRecovery(alice);
        server.tickServer(40);
        assertEquals(List.of(adminClaim.getBlockPos()), ClientClaimMapState.claims().stream().map(ClaimMapSnapshot::statuePos).toList());
    }

    @Test
    void journeyMapDrawsOnePolygonPerClaimAndFollowsChanges() {
        // Plugins load on the first test that needs them and are then reused, in line with the
        // once-per-game rule on the field.
        if (journeyMap == null) {
            journeyMap = new StandInClientAPI();
            journeyMap.loadPlugins();
        }
        // The plugin redraws on a client tick, and the two shown overlays are one per claim.
        Minecraft.getInstance().tick();
        assertEquals(2, journeyMap.getShownOverlays().size());
        // Overlays are told apart by stroke colour: 0x55FF55 for the player claim and 0xAA33FF for
        // the admin claim.
        PolygonOverlay player = overlay(0x55FF55);
        assertEquals(Level.OVERWORLD, player.getDimension());
        assertEquals(0x55FF55, player.getShapeProperties().getFillColor());
        // The corners are the statue's x 100 and z -40 plus or minus 16, a 32-block square from 84
        // to 116 and from -56 to -24 at y 64. The list starts at the corner with the largest x and
        // z.
        assertEquals(List.of(new BlockPos(116, 64, -24), new BlockPos(116, 64, -56), new BlockPos(84, 64, -56), new BlockPos(84, 64, -24)),
                player.getOuterArea().getPoints());
        PolygonOverlay admin = overlay(0xAA33FF);
        // 2000 + 256 gives a half-side of 256, matching the 512 size that MenuTest shows for a new
        // admin claim.
        assertEquals(new BlockPos(2256, 64, 2256), admin.getOuterArea().getPoints().get(0));

        // Adding 10 to the size grows the half-side by 5, moving the corner to 2261; assertSame
        // shows the same overlay object is updated rather than replaced.
        adminClaim.adjustAdminClaimSize(op, 10);
        Minecraft.getInstance().tick();
        assertSame(admin, overlay(0xAA33FF));
        assertEquals(new BlockPos(2261, 64, 2261), admin.getOuterArea().getPoints().get(0));

        // Once the recovery has completed and the client has ticked, only the admin overlay is
        // still shown.
        claim.requestRecovery(alice);
        server.tickServer(40);
        Minecraft.getInstance().tick();
        assertEquals(List.of(admin), journeyMap.getShownOverlays());
    }

    /**
     * Returns the first shown overlay with the given stroke colour and throws if none is shown.
     */
    private static PolygonOverlay overlay(int strokeColor) {
        return journeyMap.getShownOverlays().stream().filter(o -> o.getShapeProperties().getStrokeColor() == strokeColor)
                .findFirst().orElseThrow();
    }

    @Test
    void blueMapGetsOneRectanglePerClaimOfEachWorldAndLosesStaleOnes() {
        // Two overworld maps and one nether map are set up, and the surface map already holds the
        // evoclaim_claims set with a stale claim_1 marker and an unrelated spawn marker.
        BlueMapWorld overworld = new BlueMapWorld(server.overworld());
        BlueMapMap surface = overworld.addMap("surface");
        BlueMapMap caves = overworld.addMap("caves");
        BlueMapWorld theNether = new BlueMapWorld(server.addLevel(Level.NETHER));
        BlueMapMap nether = theNether.addMap("nether");
        MarkerSet set = MarkerSet.builder().label("EvoClaim").build();
        set.getMarkers().put("claim_1", ShapeMarker.builder().label("gone").build());
        set.getMarkers().put("spawn", ShapeMarker.builder().label("Spawn").build());
        surface.getMarkerSets().put("evoclaim_claims", set);

        // Enabling BlueMap triggers the sync. Claim markers go on every overworld map, and the
        // nether map gets an empty set. The stale claim_1 marker is dropped, while spawn is kept
        // because its id lacks the claim_ form.
        BlueMapAPI.enable(overworld, theNether);
        // A claim's marker id is claim_ followed by the statue position's BlockPos.asLong value.
        String playerId = "claim_" + claim.getBlockPos().asLong();
        String adminId = "claim_" + adminClaim.getBlockPos().asLong();
        assertEquals(Set.of(playerId, adminId, "spawn"), markers(surface).keySet());
        assertEquals(Set.of(playerId, adminId), markers(caves).keySet());
        assertEquals(Set.of(), markers(nether).keySet());
        ShapeMarker marker = (ShapeMarker) markers(surface).get(playerId);
        // The label gives the owner and the size. The rectangle uses the same corners as the
        // JourneyMap polygon, and the shape sits at the statue's y of 64.
        assertEquals("Claim de Alice - 32 x 32", marker.getLabel());
        assertEquals(Shape.createRect(84, -56, 116, -24), marker.getShape());
        assertEquals(64.0F, marker.getShapeY());
        // The colours are the JourneyMap ones split into channels: 0x55FF55 is 85,255,85 and
        // 0xAA33FF is 170,51,255, with alpha 0.90 for lines and 0.20 for fill.
        assertEquals(new Color(85, 255, 85, 0.90F), marker.getLineColor());
        assertEquals(new Color(170, 51, 255, 0.20F), ((ShapeMarker) markers(caves).get(adminId)).getFillColor());

        claim.requestRecovery(alice);
        server.tickServer(40);
        // BlueMap is checked only after a further 100 ticks beyond recovery's 40, whereas the
        // client list above is checked right after the 40.
        server.tickServer(100);
        assertEquals(Set.of(adminId, "spawn"), markers(surface).keySet());
    }

    /**
     * Reads the evoclaim_claims set, the one the sync writes into and the one seeded with stale
     * markers above.
     */
    private static Map<String, Marker> markers(BlueMapMap map) {
        return map.getMarkerSets().get("evoclaim_claims").getMarkers();
    }
}
