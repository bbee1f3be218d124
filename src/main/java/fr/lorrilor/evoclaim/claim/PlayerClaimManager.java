/*
 * Player-only wrapper over ClaimManager: register rejects admin claims with
 * IllegalArgumentException, and overlaps runs the player-claim check, which tests the area against
 * both admin and player claims.
 */
package fr.lorrilor.evoclaim.claim;

import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class PlayerClaimManager {
    private PlayerClaimManager() {
    }

    public static void register(ClaimStatueBlockEntity claim) {
        if (claim.isAdminClaim()) {
            throw new IllegalArgumentException("Expected a player claim");
        }

        ClaimManager.register(claim);
    }

    public static boolean overlaps(Level level, BlockPos center, int size, @Nullable BlockPos ignoredStatue) {
        return ClaimManager.overlaps(level, center, size, ignoredStatue, false);
    }
}
