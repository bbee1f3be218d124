/*
 * Keeps in-memory registries of claim statue block entities, split by logical side and by admin
 * versus player claims, each keyed by dimension and then statue position. On the server,
 * registering also upserts a snapshot into ClaimMapSavedData; when that reports a change, the
 * claims are broadcast through ClaimNetworking and the statue is saved to JSON. Deletion removes
 * the runtime entry, the saved snapshot and the JSON record. Lookups search admin claims before
 * player claims, so an admin claim wins where both cover a position. updatePlayerTransitions
 * pushes players out of claims they may not enter and sends enter and leave messages, using
 * per-player maps of the last claim and the last safe position.
 */
package fr.lorrilor.evoclaim.claim;

import fr.lorrilor.evoclaim.claim.map.ClaimMapSavedData;
import fr.lorrilor.evoclaim.claim.map.ClaimMapSnapshot;
import fr.lorrilor.evoclaim.network.ClaimNetworking;
import fr.lorrilor.evoclaim.registry.ModBlocks;
import fr.lorrilor.evoclaim.storage.ClaimJsonStorage;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class ClaimManager {
    /**
     * Separate server and client maps keep an integrated server and its client apart; claimMap
     * chooses between them from level.isClientSide.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, ClaimStatueBlockEntity>> SERVER_PLAYER_CLAIMS = new ConcurrentHashMap<>();
    private static final Map<ResourceKey<Level>, Map<BlockPos, ClaimStatueBlockEntity>> SERVER_ADMIN_CLAIMS = new ConcurrentHashMap<>();

    private static final Map<ResourceKey<Level>, Map<BlockPos, ClaimStatueBlockEntity>> CLIENT_PLAYER_CLAIMS = new ConcurrentHashMap<>();
    private static final Map<ResourceKey<Level>, Map<BlockPos, ClaimStatueBlockEntity>> CLIENT_ADMIN_CLAIMS = new ConcurrentHashMap<>();

    /**
     * Position of the statue whose claim each player was last reported inside.
     * LAST_PLAYER_CLAIM_NAME holds that claim's name for the leave message. Both maps are keyed by
     * UUID only, not by dimension.
     */
    private static final Map<UUID, BlockPos> LAST_PLAYER_CLAIM = new ConcurrentHashMap<>();
    private static final Map<UUID, String> LAST_PLAYER_CLAIM_NAME = new ConcurrentHashMap<>();
    /**
     * Per dimension, each player's last block position while outside every claim, used as the
     * teleport target when entry is refused.
     */
    private static final Map<ResourceKey<Level>, Map<UUID, BlockPos>> LAST_SAFE_POS = new ConcurrentHashMap<>();

    // Evite de scanner les joueurs plusieurs fois pendant le meme tick.
    private static final Map<ResourceKey<Level>, Long> LAST_TRANSITION_TICK = new ConcurrentHashMap<>();

    private ClaimManager() {
    }

    public static void register(ClaimStatueBlockEntity statue) {
        final Level level = statue.getLevel();
        if (level == null) {
            return;
        }

        // A player statue with no owner is never stored, so lookups and overlap checks never see
        // it.
        if (!statue.isAdminClaim() && statue.getOwnerUuid() == null) {
            return;
        }

        // The position is stored as an immutable copy so the map key cannot change after
        // insertion.
        claimMap(level, statue.isAdminClaim())
                .computeIfAbsent(level.dimension(), ignored -> new ConcurrentHashMap<>())
                .put(statue.getBlockPos().immutable(), statue);

        if (level instanceof ServerLevel serverLevel) {
            final ClaimMapSnapshot snapshot = toSnapshot(statue);
            final ClaimMapSavedData persistentData = ClaimMapSavedData.get(serverLevel.getServer());

            // Broadcast and JSON save run only when upsert returns true.
            if (persistentData.upsert(snapshot)) {
                ClaimNetworking.broadcast(serverLevel.getServer());
                ClaimJsonStorage.saveClaim(statue);
            }
        }
    }

    /**
     * Only the runtime entry is removed, from the map that matches the statue's current admin
     * flag; saved data and JSON are left as they are.
     */
    public static void unregister(ClaimStatueBlockEntity statue) {
        final Level level = statue.getLevel();
        if (level == null) {
            return;
        }

        removeFromMap(
                claimMap(level, statue.isAdminClaim()),
                level.dimension(),
                statue.getBlockPos()
        );
    }

    public static void deletePersistent(ClaimStatueBlockEntity statue) {
        final Level level = statue.getLevel();
        if (level instanceof ServerLevel serverLevel) {
            deletePersistent(serverLevel, statue.getBlockPos());
        }
    }

    public static void deletePersistent(ServerLevel level, BlockPos statuePos) {
        // On purge la map runtime tout de suite pour que le claim ne soit plus detecte.
        forceRemoveRuntime(level, statuePos);

        final ClaimMapSavedData persistentData = ClaimMapSavedData.get(level.getServer());
        // The snapshot is fetched before remove is called so that it can still be passed to
        // deleteClaim afterwards.
        final ClaimMapSnapshot removedSnapshot = persistentData.all().stream()
                .filter(snapshot -> snapshot.dimension().equals(level.dimension().location())
                        && snapshot.statuePos().equals(statuePos))
                .findFirst()
                .orElse(null);

        if (persistentData.remove(level.dimension().location(), statuePos)) {
            ClaimNetworking.broadcast(level.getServer());
        }

        if (removedSnapshot != null) {
            ClaimJsonStorage.deleteClaim(level, removedSnapshot);
        }

        // Players recorded inside this claim are forgotten, so they get no leave message for a
        // claim that no longer exists.
        clearTransitionReferences(statuePos);
    }

    /**
     * Both maps are cleared because only the position is known here, not whether the statue was an
     * admin claim.
     */
    public static void forceRemoveRuntime(Level level, BlockPos statuePos) {
        removeFromMap(claimMap(level, false), level.dimension(), statuePos);
        removeFromMap(claimMap(level, true), level.dimension(), statuePos);
    }

    private static void removeFromMap(
            Map<ResourceKey<Level>, Map<BlockPos, ClaimStatueBlockEntity>> root,
            ResourceKey<Level> dimension,
            BlockPos statuePos
    ) {
        final Map<BlockPos, ClaimStatueBlockEntity> claims = root.get(dimension);
        if (claims == null) {
            return;
        }

        // Besides the target, any null or removed block entities are pruned, and a dimension map
        // left empty is dropped.
        claims.remove(statuePos);
        claims.entrySet().removeIf(entry -> entry.getValue() == null || entry.getValue().isRemoved());

        if (claims.isEmpty()) {
            root.remove(dimension);
        }
    }

    private static void clearTransitionReferences(BlockPos statuePos) {
        // Matching uses the position alone, without the dimension; names are then dropped for
        // every player no longer in LAST_PLAYER_CLAIM, so the two maps stay aligned.
        LAST_PLAYER_CLAIM.entrySet().removeIf(entry -> Objects.equals(entry.getValue(), statuePos));
        LAST_PLAYER_CLAIM_NAME.keySet().removeIf(uuid -> !LAST_PLAYER_CLAIM.containsKey(uuid));
    }

    public static Collection<ClaimMapSnapshot> getPersistentClaims(MinecraftServer server) {
        return ClaimMapSavedData.get(server).all();
    }

    private static ClaimMapSnapshot toSnapshot(ClaimStatueBlockEntity statue) {
        return new ClaimMapSnapshot(
                statue.getLevel().dimension().location(),
                statue.getBlockPos().immutable(),
                statue.getMinX(),
                statue.getMinZ(),
                statue.getMaxX(),
                statue.getMaxZ(),
                statue.getClaimSize(),
                statue.isAdminClaim(),
                statue.getClaimName()
        );
    }

    private static Map<ResourceKey<Level>, Map<BlockPos, ClaimStatueBlockEntity>> claimMap(Level level, boolean admin) {
        if (level.isClientSide) {
            return admin ? CLIENT_ADMIN_CLAIMS : CLIENT_PLAYER_CLAIMS;
        }

        return admin ? SERVER_ADMIN_CLAIMS : SERVER_PLAYER_CLAIMS;
    }

    public static Collection<ClaimStatueBlockEntity> getClaims(Level level) {
        final List<ClaimStatueBlockEntity> result = new ArrayList<>();
        addClaims(result, claimMap(level, true).get(level.dimension()));
        addClaims(result, claimMap(level, false).get(level.dimension()));
        // Admin claims come before player claims in the returned list, which is an unmodifiable
        // copy.
        return List.copyOf(result);
    }

    private static void addClaims(List<ClaimStatueBlockEntity> output, Map<BlockPos, ClaimStatueBlockEntity> source) {
        if (source == null) {
            return;
        }

        source.values().stream()
                .filter(claim -> claim != null && !claim.isRemoved())
                .forEach(output::add);
    }

    public static Collection<ClaimStatueBlockEntity> getServerClaims() {
        final List<ClaimStatueBlockEntity> result = new ArrayList<>();
        SERVER_ADMIN_CLAIMS.values().forEach(map -> addClaims(result, map));
        SERVER_PLAYER_CLAIMS.values().forEach(map -> addClaims(result, map));
        return List.copyOf(result);
    }

    @Nullable
    public static ClaimStatueBlockEntity find(Level level, BlockPos pos) {
        // An admin claim is returned before any player claim at the same position.
        final ClaimStatueBlockEntity admin = findInMap(claimMap(level, true).get(level.dimension()), pos);
        return admin != null ? admin : findInMap(claimMap(level, false).get(level.dimension()), pos);
    }

    @Nullable
    private static ClaimStatueBlockEntity findInMap(Map<BlockPos, ClaimStatueBlockEntity> claims, BlockPos pos) {
        if (claims == null) {
            return null;
        }

        for (ClaimStatueBlockEntity statue : claims.values()) {
            if (statue != null && !statue.isRemoved() && statue.contains(pos)) {
                return statue;
            }
        }

        return null;
    }

    public static void updatePlayerTransitions(ServerLevel level) {
        final long gameTime = level.getGameTime();
        // put returns the tick from the previous call, so a second call in the same game tick for
        // a dimension returns early; the stored tick is updated either way.
        final Long previousTick = LAST_TRANSITION_TICK.put(level.dimension(), gameTime);
        if (previousTick != null && previousTick == gameTime) {
            return;
        }

        for (ServerPlayer player : level.players()) {
            ClaimStatueBlockEntity current = find(level, player.blockPosition());

            // A player inside a claim they may not enter is teleported out and shown a red
            // action-bar message.
            if (current != null && !current.canEnter(player)) {
                BlockPos safe = LAST_SAFE_POS.getOrDefault(level.dimension(), Map.of()).get(player.getUUID());

                // The last safe position in this dimension is used unless it is unknown or lies
                // inside the denied claim; otherwise the nearest edge is used. The teleport targets
                // the block centre (+0.5 on X and Z).
                if (safe == null || current.contains(safe)) {
                    safe = nearestOutside(current, player.blockPosition());
                }

                player.teleportTo(safe.getX() + 0.5D, safe.getY(), safe.getZ() + 0.5D);
                player.displayClientMessage(
                        Component.translatable("message.evoclaim.entry_denied").withStyle(ChatFormatting.RED),
                        true
                );
                // From here on the player counts as outside every claim, so the code below records
                // a leave if a claim was stored for them.
                current = null;
            } else if (current == null) {
                // The safe position is recorded, per dimension, only while the player is outside
                // every claim.
                LAST_SAFE_POS.computeIfAbsent(level.dimension(), key -> new ConcurrentHashMap<>()).put(player.getUUID(), player.blockPosition());
            }

            // Claims are compared by statue position. Moving from the claim at (0,64,0) to the one
            // at (100,64,0) sends a leave message and then an enter message; staying in the same
            // claim sends nothing.
            final BlockPos currentPos = current == null ? null : current.getBlockPos();
            final BlockPos previousPos = LAST_PLAYER_CLAIM.get(player.getUUID());

            if (Objects.equals(currentPos, previousPos)) {
                continue;
            }

            if (previousPos != null) {
                // "Claim" is used when no name was stored for the previous claim.
                final String previousName = LAST_PLAYER_CLAIM_NAME.getOrDefault(player.getUUID(), "Claim");
                player.displayClientMessage(
                        Component.translatable("message.evoclaim.leave_claim", previousName)
                                .withStyle(ChatFormatting.YELLOW),
                        true
                );
            }

            if (current != null) {
                player.displayClientMessage(
                        Component.translatable("message.evoclaim.enter_claim", current.getClaimName())
                                .withStyle(ChatFormatting.GREEN),
                        true
                );
                LAST_PLAYER_CLAIM.put(player.getUUID(), currentPos);
                LAST_PLAYER_CLAIM_NAME.put(player.getUUID(), current.getClaimName());
            } else {
                LAST_PLAYER_CLAIM.remove(player.getUUID());
                LAST_PLAYER_CLAIM_NAME.remove(player.getUUID());
            }
        }
    }

    public static int cleanup(MinecraftServer server) {
        int removed = 0;

        // The loop runs over a copy because deletePersistent removes snapshots from the saved data
        // during the loop.
        for (ClaimMapSnapshot snapshot : List.copyOf(ClaimMapSavedData.get(server).all())) {
            final ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, snapshot.dimension());
            final ServerLevel level = server.getLevel(dimension);

            // Missing dimensions and unloaded statue chunks are skipped, so only snapshots whose
            // statue position is loaded can be removed.
            if (level == null || !level.hasChunkAt(snapshot.statuePos())) {
                continue;
            }

            final BlockState state = level.getBlockState(snapshot.statuePos());

            // A snapshot is deleted when its position holds neither the player nor the admin
            // statue block.
            if (!state.is(ModBlocks.CLAIM_STATUE.get()) && !state.is(ModBlocks.ADMIN_CLAIM_STATUE.get())) {
                deletePersistent(level, snapshot.statuePos());
                removed++;
            }
        }

        // The JSON index is rebuilt even when nothing was removed.
        ClaimJsonStorage.rebuildIndex(server);
        return removed;
    }

    /**
     * Picks the claim edge nearest on X or Z and returns the block just past it, keeping Y. Ties
     * go to west, then east, then north. Example: bounds X 0..15 and Z 0..15 with pos (3,70,10)
     * give west 3, east 12, north 10 and south 5, so the result is (-1,70,10).
     */
    private static BlockPos nearestOutside(ClaimStatueBlockEntity claim, BlockPos pos) {
        final int west = Math.abs(pos.getX() - claim.getMinX());
        final int east = Math.abs(claim.getMaxX() - pos.getX());
        final int north = Math.abs(pos.getZ() - claim.getMinZ());
        final int south = Math.abs(claim.getMaxZ() - pos.getZ());
        final int min = Math.min(Math.min(west, east), Math.min(north, south));

        if (min == west) {
            return new BlockPos(claim.getMinX() - 1, pos.getY(), pos.getZ());
        }
        if (min == east) {
            return new BlockPos(claim.getMaxX() + 1, pos.getY(), pos.getZ());
        }
        if (min == north) {
            return new BlockPos(pos.getX(), pos.getY(), claim.getMinZ() - 1);
        }

        return new BlockPos(pos.getX(), pos.getY(), claim.getMaxZ() + 1);
    }

    public static boolean overlaps(Level level, BlockPos center, int size, @Nullable BlockPos ignoredStatue, boolean adminClaim) {
        // Integer division centres the square. With center X 100: size 16 gives X 92..107, and
        // size 15 gives X 93..107.
        final int minX = center.getX() - size / 2;
        final int minZ = center.getZ() - size / 2;
        final int maxX = minX + size - 1;
        final int maxZ = minZ + size - 1;

        if (overlapsMap(claimMap(level, true).get(level.dimension()), minX, minZ, maxX, maxZ, ignoredStatue)) {
            return true;
        }

        // A new admin claim is tested only against admin claims, while a player claim is tested
        // against both, so admin claims may overlap player claims.
        return !adminClaim && overlapsMap(claimMap(level, false).get(level.dimension()), minX, minZ, maxX, maxZ, ignoredStatue);
    }

    public static boolean overlaps(Level level, BlockPos center, int size, @Nullable BlockPos ignoredStatue) {
        return overlaps(level, center, size, ignoredStatue, false);
    }

    private static boolean overlapsMap(
            Map<BlockPos, ClaimStatueBlockEntity> claims,
            int minX,
            int minZ,
            int maxX,
            int maxZ,
            @Nullable BlockPos ignoredStatue
    ) {
        if (claims == null) {
            return false;
        }

        for (ClaimStatueBlockEntity other : claims.values()) {
            if (other == null || other.isRemoved()) {
                continue;
            }

            // The statue at ignoredStatue is excluded; a null value excludes nothing, because
            // equals(null) is false.
            if (other.getBlockPos().equals(ignoredStatue)) {
                continue;
            }

            // Bounds are inclusive: maxX 107 overlaps another claim whose minX is 107, but not one
            // whose minX is 108.
            if (minX <= other.getMaxX()
                    && maxX >= other.getMinX()
                    && minZ <= other.getMaxZ()
                    && maxZ >= other.getMinZ()) {
                return true;
            }
        }

        return false;
    }

    public static boolean canBuild(Player player, Level level, BlockPos pos) {
        final ClaimStatueBlockEntity claim = find(level, pos);
        // Unclaimed positions are always buildable; inside a claim, every build check uses the
        // PLACE_BLOCKS permission.
        return claim == null || claim.isAllowed(player, ClaimStatueBlockEntity.Permission.PLACE_BLOCKS);
    }
}
