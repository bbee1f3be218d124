/*
 * Immutable value describing one claim for the map: its dimension, statue position, X/Z bounds,
 * size, admin flag and display name.
 */
package fr.lorrilor.evoclaim.claim.map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public record ClaimMapSnapshot(
    ResourceLocation dimension,
    BlockPos statuePos,
    int minX,
    int minZ,
    int maxX,
    int maxZ,
    int size,
    boolean admin,
    String claimName
) {
    /**
     * Key used by ClaimMapSavedData; it is unique per dimension and statue position.
     */
    public String id() {
        return dimension + ":" + statuePos.asLong();
    }
}
