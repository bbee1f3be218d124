/*
 * Admin-only wrapper over ClaimManager: register rejects non-admin claims, delete passes straight
 * through, and find keeps only admin results.
 */
package fr.lorrilor.evoclaim.claim;

import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class AdminClaimManager {
    private AdminClaimManager() {
    }

    public static void register(ClaimStatueBlockEntity claim) {
        if (!claim.isAdminClaim()) {
            throw new IllegalArgumentException("Expected an administrator claim");
        }

        ClaimManager.register(claim);
    }

    public static void delete(ServerLevel level, BlockPos statuePos) {
        ClaimManager.deletePersistent(level, statuePos);
    }

    public static ClaimStatueBlockEntity find(Level level, BlockPos pos) {
        var claim = ClaimManager.find(level, pos);
        // ClaimManager.find checks admin claims first, so a non-admin result means no admin claim
        // covers the position.
        return claim != null && claim.isAdminClaim() ? claim : null;
    }
}
