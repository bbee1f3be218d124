/*
 * Turns the claim statue screen's button ids into actions on the statue block entity at a fixed
 * position. Ids 0 to 33 are single actions. Ids from PERMISSION_OFFSET upward encode a role and
 * permission pair, and the thousand-wide ranges from INVITE_OFFSET upward hold an index. Invite
 * and transfer indices point into the online players other than the clicker, sorted by name;
 * cycle, remove and ban indices point into the statue's members sorted by UUID string. The order
 * of the checks matters: the indexed ranges are tested before the permission decoding, so their
 * ids are never read as role/permission pairs. The menu has no slots, and it stays open only while
 * the player is near the statue and the block entity still exists.
 */
package fr.lorrilor.evoclaim.menu;

import fr.lorrilor.evoclaim.api.EvoClaimApi;
import fr.lorrilor.evoclaim.permission.EvoClaimBypassManager;
import fr.lorrilor.evoclaim.registry.ModBlockEntities;
import fr.lorrilor.evoclaim.registry.ModMenus;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class ClaimStatueMenu extends AbstractContainerMenu {
    public static final int BUTTON_RECOVER = 0;
    public static final int BUTTON_BOUNDARIES = 1;
    public static final int BUTTON_OPEN_UPGRADE = 2;
    public static final int BUTTON_ADMIN_MINUS_100 = 3;
    public static final int BUTTON_ADMIN_MINUS_10 = 4;
    public static final int BUTTON_ADMIN_MINUS_1 = 5;
    public static final int BUTTON_ADMIN_PLUS_1 = 6;
    public static final int BUTTON_ADMIN_PLUS_10 = 7;
    public static final int BUTTON_ADMIN_PLUS_100 = 8;
    public static final int BUTTON_ADMIN_UNLIMITED = 9;
    public static final int BUTTON_ADMIN_RESET = 10;
    public static final int BUTTON_ACCESS_MODE = 11;
    public static final int BUTTON_BLOCK_BANNED = 12;
    public static final int BUTTON_BLOCK_UNAUTHORIZED = 13;
    public static final int BUTTON_CLOSE_30S = 14;
    public static final int BUTTON_CLOSE_60S = 15;
    public static final int BUTTON_CLOSE_5M = 16;
    public static final int BUTTON_CLOSE_10M = 17;
    public static final int BUTTON_CLOSE_30M = 18;
    public static final int BUTTON_CLOSE_1H = 19;
    public static final int BUTTON_CLOSE_FOREVER = 20;
    public static final int BUTTON_REOPEN = 21;
    public static final int BUTTON_MINIGAMES_MASTER = 22;
    public static final int BUTTON_MINIGAMES_PLACE = 23;
    public static final int BUTTON_MINIGAMES_BREAK = 24;
    public static final int BUTTON_MINIGAMES_PVP = 25;
    public static final int BUTTON_MINIGAMES_PROJECTILES = 26;
    public static final int BUTTON_MINIGAMES_INTERACTIONS = 27;
    public static final int BUTTON_MINIGAMES_DAMAGE = 28;
    public static final int BUTTON_MINIGAMES_EXPLOSIONS = 29;
    public static final int BUTTON_MINIGAMES_FALLBACK = 30;
    public static final int BUTTON_MINIGAMES_CONTAINERS = 31;
    public static final int BUTTON_MINIGAMES_SKYWARS_FALL_DAMAGE = 32;
    public static final int BUTTON_MINIGAMES_THIMBLE_FALL_DAMAGE = 33;
    /**
     * Permission ids are 100 + role ordinal * 1000 + permission ordinal; role 2 with permission 5
     * gives 2105.
     */
    public static final int PERMISSION_OFFSET = 100;
    /**
     * Invite ids run from 10000 up to CYCLE_MEMBER_OFFSET, allowing indices 0 to 999.
     */
    public static final int INVITE_OFFSET = 10_000;
    /**
     * Transfer ids span 14000 to 14099, but only the first eight candidates are accepted.
     */
    public static final int TRANSFER_OFFSET = 14_000;
    /**
     * The cycle, remove and ban ranges each cover 1000 ids and index the sorted member list.
     */
    public static final int CYCLE_MEMBER_OFFSET = 11_000;
    public static final int REMOVE_MEMBER_OFFSET = 12_000;
    public static final int BAN_MEMBER_OFFSET = 13_000;

    private final BlockPos statuePos;

    public ClaimStatueMenu(int containerId, Inventory inventory, BlockPos statuePos) {
        super(ModMenus.CLAIM_STATUE.get(), containerId);
        this.statuePos = statuePos;
    }

    /**
     * Returns null when there is no block entity at the position or it is of another type; every
     * button handler and stillValid depend on this check.
     */
    public ClaimStatueBlockEntity getStatue(Player player) {
        return player.level().getBlockEntity(statuePos, ModBlockEntities.CLAIM_STATUE.get()).orElse(null);
    }

    public BlockPos getStatuePos() {
        return statuePos;
    }

    public static int permissionButton(ClaimStatueBlockEntity.ClaimRole role,
            ClaimStatueBlockEntity.Permission permission) {
        // Inverse of the decoding at the end of clickMenuButton; for example role ordinal 1 with
        // permission ordinal 3 gives 1103.
        return PERMISSION_OFFSET + role.ordinal() * 1000 + permission.ordinal();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        ClaimStatueBlockEntity statue = getStatue(player);
        // A missing statue rejects every click.
        if (statue == null) {
            return false;
        }
        // Recovery runs only for a server-side player; the screen closes only when requestRecovery
        // reports success, yet the click counts as handled either way.
        if (id == BUTTON_RECOVER && player instanceof ServerPlayer serverPlayer) {
            if (statue.requestRecovery(serverPlayer)) {
                player.closeContainer();
            }
            return true;
        }
        if (id == BUTTON_BOUNDARIES) {
            statue.toggleBoundaries(player);
            return true;
        }
        // The six size buttons pass signed steps of 1, 10 or 100 to the statue.
        if (id == BUTTON_ADMIN_MINUS_100) {
            statue.adjustAdminClaimSize(player, -100);
            return true;
        }
        if (id == BUTTON_ADMIN_MINUS_10) {
            statue.adjustAdminClaimSize(player, -10);
            return true;
        }
        if (id == BUTTON_ADMIN_MINUS_1) {
            statue.adjustAdminClaimSize(player, -1);
            return true;
        }
        if (id == BUTTON_ADMIN_PLUS_1) {
            statue.adjustAdminClaimSize(player, 1);
            return true;
        }
        if (id == BUTTON_ADMIN_PLUS_10) {
            statue.adjustAdminClaimSize(player, 10);
            return true;
        }
        if (id == BUTTON_ADMIN_PLUS_100) {
            statue.adjustAdminClaimSize(player, 100);
            return true;
        }
        if (id == BUTTON_ADMIN_UNLIMITED) {
            statue.setAdminUnlimited(player);
            return true;
        }
        if (id == BUTTON_ADMIN_RESET) {
            statue.resetAdminClaimSize(player);
            return true;
        }
        if (id == BUTTON_ACCESS_MODE) {
            statue.cycleAccessMode(player);
            return true;
        }
        if (id == BUTTON_BLOCK_BANNED) {
            statue.toggleBlockBannedEntry(player);
            return true;
        }
        if (id == BUTTON_BLOCK_UNAUTHORIZED) {
            statue.toggleBlockUnauthorizedEntry(player);
            return true;
        }
        // Durations are in seconds, from 30 up to 3600; the forever button passes 0.
        if (id == BUTTON_CLOSE_30S) {
            statue.closeTemporarily(player, 30);
            return true;
        }
        if (id == BUTTON_CLOSE_60S) {
            statue.closeTemporarily(player, 60);
            return true;
        }
        if (id == BUTTON_CLOSE_5M) {
            statue.closeTemporarily(player, 300);
            return true;
        }
        if (id == BUTTON_CLOSE_10M) {
            statue.closeTemporarily(player, 600);
            return true;
        }
        if (id == BUTTON_CLOSE_30M) {
            statue.closeTemporarily(player, 1800);
            return true;
        }
        if (id == BUTTON_CLOSE_1H) {
            statue.closeTemporarily(player, 3600);
            return true;
        }
        if (id == BUTTON_CLOSE_FOREVER) {
            statue.closeTemporarily(player, 0);
            return true;
        }
        if (id == BUTTON_REOPEN) {
            statue.reopenAccess(player);
            return true;
        }
        // The mini-game toggles are not tested in id order, but every id matches exactly one
        // branch, so the order has no effect.
        if (id == BUTTON_MINIGAMES_MASTER) {
            statue.toggleMiniGamesIntegration(player);
            return true;
        }
        if (id == BUTTON_MINIGAMES_FALLBACK) {
            statue.toggleMiniGamesOpenFallback(player);
            return true;
        }
        if (id == BUTTON_MINIGAMES_PLACE) {
            statue.toggleMiniGamePermission(player, EvoClaimApi.MiniGamePermission.PLACE_BLOCKS);
            return true;
        }
        if (id == BUTTON_MINIGAMES_BREAK) {
            statue.toggleMiniGamePermission(player, EvoClaimApi.MiniGamePermission.BREAK_BLOCKS);
            return true;
        }
        if (id == BUTTON_MINIGAMES_PVP) {
            statue.toggleMiniGamePermission(player, EvoClaimApi.MiniGamePermission.PVP);
            return true;
        }
        if (id == BUTTON_MINIGAMES_PROJECTILES) {
            statue.toggleMiniGamePermission(player, EvoClaimApi.MiniGamePermission.PROJECTILES);
            return true;
        }
        if (id == BUTTON_MINIGAMES_INTERACTIONS) {
            statue.toggleMiniGamePermission(player, EvoClaimApi.MiniGamePermission.INTERACTIONS);
            return true;
        }
        if (id == BUTTON_MINIGAMES_CONTAINERS) {
            statue.toggleMiniGamePermission(player, EvoClaimApi.MiniGamePermission.CONTAINERS);
            return true;
        }
        if (id == BUTTON_MINIGAMES_DAMAGE) {
            statue.toggleMiniGamePermission(player, EvoClaimApi.MiniGamePermission.DAMAGE);
            return true;
        }
        if (id == BUTTON_MINIGAMES_SKYWARS_FALL_DAMAGE) {
            statue.toggleMiniGamePermission(player, EvoClaimApi.MiniGamePermission.SKYWARS_FALL_DAMAGE);
            return true;
        }
        if (id == BUTTON_MINIGAMES_THIMBLE_FALL_DAMAGE) {
            statue.toggleMiniGamePermission(player, EvoClaimApi.MiniGamePermission.THIMBLE_FALL_DAMAGE);
            return true;
        }
        if (id == BUTTON_MINIGAMES_EXPLOSIONS) {
            statue.toggleMiniGamePermission(player, EvoClaimApi.MiniGamePermission.EXPLOSIONS);
            return true;
        }
        // Only the owner or a player with bypass can open the upgrade menu, and never on an admin
        // claim. The statue position is written to the buffer so the receiving side can build its
        // ClaimUpgradeMenu. A refused click still returns true.
        if (id == BUTTON_OPEN_UPGRADE && player instanceof ServerPlayer upgradePlayer) {
            if ((statue.isOwner(player) || EvoClaimBypassManager.hasBypass(player)) && !statue.isAdminClaim()) {
                upgradePlayer.openMenu(new SimpleMenuProvider(
                        (containerId, inventory, p) -> new ClaimUpgradeMenu(containerId, inventory, statuePos),
                        Component.translatable("screen.evoclaim.upgrade")
                ), buffer -> buffer.writeBlockPos(statuePos));
            }
            return true;
        }
        // Transfer is limited to the owner of a non-admin claim, with bypass not counted. Example:
        // id 14003 picks the fourth other online player in case-insensitive name order, and only
        // if at least four exist, since the index must stay under min(8, candidates).
        if (id >= TRANSFER_OFFSET && id < TRANSFER_OFFSET + 100 && player instanceof ServerPlayer transferPlayer) {
            if (statue.isOwner(player) && !statue.isAdminClaim()) {
                // The candidate list is rebuilt from the players online at click time, and the
                // index is resolved against that list.
                List<ServerPlayer> candidates = new ArrayList<>(transferPlayer.getServer().getPlayerList().getPlayers());
                candidates.removeIf(p -> p.getUUID().equals(transferPlayer.getUUID()));
                candidates.sort(Comparator.comparing(p -> p.getGameProfile().getName(), String.CASE_INSENSITIVE_ORDER));
                int index = id - TRANSFER_OFFSET;
                if (index >= 0 && index < Math.min(8, candidates.size())) {
                    statue.requestOwnershipTransfer(transferPlayer, candidates.get(index));
                }
            }
            return true;
        }
        // Uses the same exclusion and name sort as transfer, but with no cap of eight; the invited
        // player always joins with the MEMBER role.
        if (id >= INVITE_OFFSET && id < CYCLE_MEMBER_OFFSET && player instanceof ServerPlayer invitePlayer) {
            List<ServerPlayer> online = new ArrayList<>(invitePlayer.getServer().getPlayerList().getPlayers());
            online.removeIf(p -> p.getUUID().equals(invitePlayer.getUUID()));
            online.sort(Comparator.comparing(p -> p.getGameProfile().getName(), String.CASE_INSENSITIVE_ORDER));

            int index = id - INVITE_OFFSET;
            if (index >= 0 && index < online.size()) {
                statue.invitePlayer(player, online.get(index), ClaimStatueBlockEntity.ClaimRole.MEMBER);
            }

            return true;
        }

        // Sorting the member UUIDs as strings gives a stable order, so an index selects the
        // intended member only when the sender used this same ordering.
        List<UUID> memberIds = statue.getMembers().keySet().stream().sorted(Comparator.comparing(UUID::toString)).toList();
        if (id >= CYCLE_MEMBER_OFFSET && id < REMOVE_MEMBER_OFFSET) {
            int index = id - CYCLE_MEMBER_OFFSET;
            // An index past the end of the member list is ignored, but the click is still reported
            // as handled.
            if (index >= 0 && index < memberIds.size()) {
                statue.cycleMemberRole(player, memberIds.get(index));
            }
            return true;
        }
        if (id >= REMOVE_MEMBER_OFFSET && id < BAN_MEMBER_OFFSET) {
            int index = id - REMOVE_MEMBER_OFFSET;
            if (index >= 0 && index < memberIds.size()) {
                statue.removeMember(player, memberIds.get(index));
            }
            return true;
        }
        if (id >= BAN_MEMBER_OFFSET && id < TRANSFER_OFFSET) {
            int index = id - BAN_MEMBER_OFFSET;
            if (index >= 0 && index < memberIds.size()) {
                // The member is looked up again in the map to pass its stored name along with the
                // UUID to banMember.
                UUID member = memberIds.get(index);
                ClaimStatueBlockEntity.MemberData memberData = statue.getMembers().get(member);
                statue.banMember(player, member, memberData.name());
            }
            return true;
        }

        // Role/permission toggles are encoded as PERMISSION_OFFSET + role * 1000 + permission.
        int encoded = id - PERMISSION_OFFSET;
        // A negative value means an id below 100 that matched no fixed button, which falls through
        // to false.
        if (encoded >= 0) {
            // Example: id 2105 gives encoded 2005, which splits into role index 2 and permission
            // index 5; indices beyond either enum's length fall through to false.
            int roleIndex = encoded / 1000;
            int permissionIndex = encoded % 1000;
            ClaimStatueBlockEntity.ClaimRole[] roles = ClaimStatueBlockEntity.ClaimRole.values();
            ClaimStatueBlockEntity.Permission[] permissions = ClaimStatueBlockEntity.Permission.values();
            if (roleIndex < roles.length && permissionIndex < permissions.length) {
                statue.toggleRolePermission(player, roles[roleIndex], permissions[permissionIndex]);
                return true;
            }
        }
        // Unrecognised ids report that the click was not handled.
        return false;
    }

    /**
     * There are no slots, so shift-clicking never moves an item.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /**
     * 64 is 8 squared, so the menu closes once the player is more than 8 blocks from the statue
     * block's centre or the statue is gone.
     */
    @Override
    public boolean stillValid(Player player) {
        return player.distanceToSqr(statuePos.getX() + 0.5D, statuePos.getY() + 0.5D, statuePos.getZ() + 0.5D) <= 64.0D
                && getStatue(player) != null;
    }
}
