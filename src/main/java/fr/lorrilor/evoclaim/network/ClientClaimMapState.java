package fr.lorrilor.evoclaim.network;

import fr.lorrilor.evoclaim.claim.map.ClaimMapSnapshot;

import java.util.List;

/**
 * Client-side copy of the claim snapshots last pushed by the server. The revision counter
 * is bumped on every change so readers can tell when the list was replaced.
 */
public final class ClientClaimMapState {

    private static volatile List<ClaimMapSnapshot> claims = List.of();
    private static volatile long revision;

    private ClientClaimMapState() {}

    /**
     * The list is replaced as a whole, never mutated, so a reader keeps a consistent list even
     * during a swap.
     */
    public static void accept(ClaimMapSyncPayload payload) {
        claims = payload.claims();
        revision++;
    }

    public static List<ClaimMapSnapshot> claims() {
        return claims;
    }

    public static long revision() {
        return revision;
    }

    /**
     * This bumps the revision too, so readers notice the list was emptied.
     */
    public static void clear() {
        claims = List.of();
        revision++;
    }
}
