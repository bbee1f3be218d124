/*
 * Static entry point that other code uses to check or relax claim protection. It keeps two
 * in-memory tables keyed by player UUID: players with a temporary bypass, and mini-game sessions,
 * each holding a set of allowed actions. Sessions open through beginSession or its presets and
 * close through endSession or clearSessions. canMiniGameBypass grants an action only inside an
 * admin claim that enables mini-game integration and that permission, and only when a session, a
 * player tag or the compatibility hook allows it.
 */
package fr.lorrilor.evoclaim.api;

import fr.lorrilor.evoclaim.claim.ClaimManager;
import fr.lorrilor.evoclaim.compat.EvoMiniGamesCompat;
import fr.lorrilor.evoclaim.permission.EvoClaimBypassManager;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EvoClaimApi {
    /**
     * Plain static state: nothing here is saved, so entries last only while the server runs.
     */
    private static final Set<UUID> TEMPORARY_BYPASS = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, EnumSet<MiniGamePermission>> MINI_GAME_SESSIONS = new ConcurrentHashMap<>();
    private EvoClaimApi() {
    }

    public static void setTemporaryBypass(UUID playerUuid, boolean enabled) {
        if (enabled) {
            TEMPORARY_BYPASS.add(playerUuid);
        } else {
            TEMPORARY_BYPASS.remove(playerUuid);
        }
    }

    public static boolean hasTemporaryBypass(Player player) {
        return player != null && TEMPORARY_BYPASS.contains(player.getUUID());
    }

    /**
     * True if either the bypass from EvoClaimBypassManager or the temporary bypass applies.
     */
    public static boolean hasProtectionBypass(Player player) {
        return player != null && (EvoClaimBypassManager.hasBypass(player) || hasTemporaryBypass(player));
    }

    public static void beginSession(UUID playerUuid, Collection<MiniGamePermission> permissions) {
        if (playerUuid == null) {
            return;
        }

        // EnumSet.copyOf throws on an empty collection that is not an EnumSet, so null or empty
        // input becomes an empty set. A later call replaces the player's earlier set outright.
        final EnumSet<MiniGamePermission> set = permissions == null || permissions.isEmpty()
                ? EnumSet.noneOf(MiniGamePermission.class)
                : EnumSet.copyOf(permissions);

        MINI_GAME_SESSIONS.put(playerUuid, set);
    }

    public static void beginBuildBattle(UUID playerUuid) {
        beginSession(playerUuid, EnumSet.of(
                MiniGamePermission.PLACE_BLOCKS,
                MiniGamePermission.BREAK_BLOCKS,
                MiniGamePermission.CONTAINERS));
    }

    public static void beginSkyWars(UUID playerUuid) {
        beginSession(playerUuid, EnumSet.of(
                MiniGamePermission.PVP,
                MiniGamePermission.PROJECTILES,
                MiniGamePermission.INTERACTIONS,
                MiniGamePermission.DAMAGE,
                MiniGamePermission.SKYWARS_FALL_DAMAGE));
    }

    /**
     * Ending a session also drops any temporary bypass, removing both kinds of exemption at once.
     */
    public static void endSession(UUID playerUuid) {
        if (playerUuid != null) {
            MINI_GAME_SESSIONS.remove(playerUuid);
        }
        if (playerUuid != null) {
            TEMPORARY_BYPASS.remove(playerUuid);
        }
    }

    public static void clearSessions() {
        MINI_GAME_SESSIONS.clear();
        TEMPORARY_BYPASS.clear();
    }

    public static boolean hasSessionPermission(Player player, MiniGamePermission permission) {
        if (player == null || permission == null) {
            return false;
        }

        final EnumSet<MiniGamePermission> permissions = MINI_GAME_SESSIONS.get(player.getUUID());
        if (permissions != null && permissions.contains(permission)) {
            return true;
        }

        // Tags are checked whenever the session does not grant the permission. "evominigames_all"
        // grants everything; otherwise PVP, for example, needs the tag "evominigames_pvp".
        final Set<String> tags = player.getTags();
        return tags.contains("evominigames_all")
                || tags.contains("evominigames_" + permission.tagName);
    }
    public static boolean canMiniGameBypass(Player player, ClaimStatueBlockEntity claim, MiniGamePermission permission) {
        // The action position is the player's current block; a null player gives a null position,
        // and the overload then returns false.
        return canMiniGameBypass(player, claim, player == null ? null : player.blockPosition(), permission);
    }

    public static boolean canMiniGameBypass(Player player, ClaimStatueBlockEntity claim, BlockPos actionPos, MiniGamePermission permission) {
        // Only admin claims grant mini-game exceptions; a player claim always yields false here.
        if (player == null || claim == null || permission == null || !claim.isAdminClaim()) {
            return false;
        }

        if (!claim.isMiniGamesIntegrationEnabled() || !claim.isMiniGamePermissionEnabled(permission)) {
            return false;
        }

        if (hasSessionPermission(player, permission)) {
            return true;
        }

        // The compatibility hook is consulted last, only after the claim's own switches allow the
        // permission.
        return EvoMiniGamesCompat.allows(player, actionPos, permission);
    }

    public static boolean isAdminClaim(Level level, BlockPos pos) {
        var claim = ClaimManager.find(level, pos);
        return claim != null && claim.isAdminClaim();
    }

    public static ClaimStatueBlockEntity findClaim(Level level, BlockPos pos) {
        return ClaimManager.find(level, pos);
    }

    public enum MiniGamePermission {
        PLACE_BLOCKS("place"),
        BREAK_BLOCKS("break"),
        PVP("pvp"),
        PROJECTILES("projectiles"),
        INTERACTIONS("interactions"),
        CONTAINERS("containers"),
        DAMAGE("damage"),
        SKYWARS_FALL_DAMAGE("skywars_fall_damage"),
        THIMBLE_FALL_DAMAGE("thimble_fall_damage"),
        EXPLOSIONS("explosions");

        /**
         * Suffix appended to "evominigames_" to form the player tag that hasSessionPermission
         * checks.
         */
        private final String tagName;

        MiniGamePermission(String tagName) {
            this.tagName = tagName;
        }
    }
}
