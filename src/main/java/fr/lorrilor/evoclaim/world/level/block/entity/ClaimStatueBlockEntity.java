/*
 * Keeps one land claim in a block entity: the owner, name and tier, the members and pending
 * invitations, a permission profile for each role, the access mode with an optional timed close,
 * and admin-only size and mini-game settings. The static tick registers the statue with
 * ClaimManager, moves the visual-animation, recovery and upgrade countdowns, and draws boundary
 * particles for viewers who asked for them. Every public mutator first checks the caller's
 * authority, then changes fields and ends in setChangedAndSync. That call bumps the revision,
 * marks the entity dirty, pushes an update packet and rewrites the claim's JSON. State is saved to
 * and loaded from NBT, with fallbacks for older saves. The same tag also goes to clients, which
 * drive the GeckoLib controller and the menu.
 */
package fr.lorrilor.evoclaim.world.level.block.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import fr.lorrilor.evoclaim.api.EvoClaimApi;
import fr.lorrilor.evoclaim.claim.AdminClaimManager;
import fr.lorrilor.evoclaim.claim.ClaimManager;
import fr.lorrilor.evoclaim.claim.PlayerClaimManager;
import fr.lorrilor.evoclaim.menu.ClaimStatueMenu;
import fr.lorrilor.evoclaim.permission.EvoClaimBypassManager;
import fr.lorrilor.evoclaim.registry.ModBlockEntities;
import fr.lorrilor.evoclaim.registry.ModBlocks;
import fr.lorrilor.evoclaim.storage.ClaimJsonStorage;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Also serves as a GeckoLib animatable and as the menu provider for the statue screen. Most rules
 * here treat an admin claim differently from a player claim, so isAdminClaim is checked in many
 * places.
 */
public final class ClaimStatueBlockEntity extends BlockEntity implements GeoBlockEntity, MenuProvider {
    /**
     * These hold their last frame once played. They are registered under the trigger names "up"
     * and "down" in registerControllers, and triggerAnim uses those names.
     */
    private static final RawAnimation UP = RawAnimation.begin().thenPlayAndHold("vers le haut");
    private static final RawAnimation DOWN = RawAnimation.begin().thenPlayAndHold("vers le bas");

    /**
     * Required by GeoBlockEntity and handed back unchanged by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * This flag is only one source for isAdminClaim. A statue whose block state is the admin
     * statue counts as admin even when the flag is false.
     */
    private boolean administratorClaim;
    /**
     * Stays null for admin claims and until setOwner runs. With a null owner, isOwner is false for
     * every player and getRole never returns OWNER.
     */
    private UUID ownerUuid;
    private String ownerName = "";
    private String claimName = "";
    /**
     * On player claims this sets the side length of the square claim through tier.claimSize. Admin
     * claims ignore it.
     */
    private ClaimTier tier = ClaimTier.BRONZE;
    /**
     * Set together with upgradeTicks = 80 by startUpgradeFromOffering. The tick applies it when 40
     * ticks remain and clears it whether or not the upgrade succeeds.
     */
    private ClaimTier pendingTier;
    private int upgradeTicks;
    /**
     * Counts down from 40 after requestRecovery. When it reaches zero the tick calls
     * finishRecovery, which removes the block.
     */
    private int recoveryTicks;
    /**
     * This countdown is not saved. The active flag is written only into the update tag, so clients
     * learn about it but saved worlds do not.
     */
    private int visualAnimationTicks;
    private boolean visualAnimationActive;
    /**
     * Gets the recovered statue item. If this player is offline when recovery ends, the item drops
     * at the statue instead.
     */
    private UUID recoveringPlayerUuid;
    /**
     * Counts server ticks since this instance was created or loaded, and is not persisted. It
     * drives the 20-tick and 10-tick schedules in tick.
     */
    private long serverTicks;
    /**
     * Raised by one on every setChangedAndSync, then saved and synced, so a reader can tell that
     * the data changed since it last looked.
     */
    private int dataRevision;
    /**
     * Side length in blocks for admin claims. It stays between 1 and 10,000 when set through
     * applyAdminClaimSize and defaults to 512.
     */
    private int adminClaimSize = 512;
    /**
     * When set on an admin claim, getClaimSize returns 60,000,000 and boundary particles are
     * skipped.
     */
    private boolean adminUnlimited = false;
    /**
     * The mini-game switches below only take effect through isMiniGamePermissionEnabled, which
     * needs an admin claim with integration on. All default to true except integration and
     * explosions, and loadAdditional uses the same defaults for missing keys.
     */
    private boolean miniGamesIntegration = false;
    private boolean miniGamesOpenFallback = true;
    private boolean miniGamePlaceBlocks = true;
    private boolean miniGameBreakBlocks = true;
    private boolean miniGamePvp = true;
    private boolean miniGameProjectiles = true;
    private boolean miniGameInteractions = true;
    private boolean miniGameContainers = true;
    private boolean miniGameDamage = true;
    private boolean miniGameSkyWarsFallDamage = true;
    private boolean miniGameThimbleFallDamage = true;
    private boolean miniGameExplosions = false;
    /**
     * Read through getAccessMode, which may first end an expired temporary close. The second field
     * holds the mode to restore when that close ends.
     */
    private AccessMode accessMode = AccessMode.EVERYONE;
    private AccessMode accessModeBeforeTemporaryClose = AccessMode.EVERYONE;
    /**
     * When false, a BANNED player is no longer refused by that rule alone and falls through to the
     * normal entry checks.
     */
    private boolean blockBannedEntry = true;
    /**
     * When false, canEnter admits everyone except owners and staff, who are admitted anyway, and
     * banned players stopped by the rule above. The access mode is then ignored.
     */
    private boolean blockUnauthorizedEntry = true;
    /**
     * Zero means no temporary close is active. Otherwise it is the level game time, in ticks, at
     * which the mode is restored. Long.MAX_VALUE marks a close with no end.
     */
    private long temporaryCloseUntil = 0L;
    /**
     * A flat copy of the visitor profile. It is written on visitor toggles and filled from old
     * saves, but permission checks read rolePermissions instead.
     */
    private final EnumMap<Permission, Boolean> permissions = new EnumMap<>(Permission.class);
    /**
     * Not saved. It holds the players who switched the particle outline on, and
     * spawnBoundaryParticles drops entries for players who went offline or changed dimension.
     */
    private final Set<UUID> boundaryViewers = new HashSet<>();
    /**
     * Keyed by player UUID. The owner is never stored here as OWNER, because getRole answers OWNER
     * from ownerUuid before it looks at this map.
     */
    private final Map<UUID, MemberData> members = new HashMap<>();
    /**
     * Invitations expire by wall-clock time in milliseconds, from System.currentTimeMillis, not by
     * game ticks.
     */
    private final Map<UUID, InvitationData> invitations = new HashMap<>();
    /**
     * Holds one full profile for each ClaimRole, filled in the constructor, so get(role) is never
     * null for a real role.
     */
    private final EnumMap<ClaimRole, EnumMap<Permission, Boolean>> rolePermissions = new EnumMap<>(ClaimRole.class);
    /**
     * A pending ownership transfer: the invited target and a wall-clock deadline in milliseconds.
     * Zero means no deadline is set.
     */
    private java.util.UUID pendingTransferUuid;
    private long pendingTransferUntil;

    /**
     * Decides whether the claim is an admin claim from whether the placed block is the admin
     * statue.
     */
    public ClaimStatueBlockEntity(BlockPos pos, BlockState state) {
        this(pos, state, state.is(ModBlocks.ADMIN_CLAIM_STATUE.get()));
    }

    /**
     * Starts every flat permission at false, then builds the per-role defaults. No owner is set
     * yet; setOwner or initializeAdminClaim is expected to follow.
     */
    public ClaimStatueBlockEntity(BlockPos pos, BlockState state, boolean administratorClaim) {
        super(ModBlockEntities.CLAIM_STATUE.get(), pos, state);
        this.administratorClaim = administratorClaim;
        for (Permission permission : Permission.values()) {
            permissions.put(permission, false);
        }
        initializeRolePermissions();
    }

    /**
     * Syncs right away so clients and the JSON copy see the change of claim type.
     */
    public void setAdministratorClaim(boolean administratorClaim) {
        this.administratorClaim = administratorClaim;
        setChangedAndSync();
    }

    /**
     * Registers the statue on both sides every tick, so it is known to ClaimManager even after a
     * load. The remaining steps run on the server only, in this order: animation countdown,
     * periodic player transitions, particles, recovery, and last the upgrade.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, ClaimStatueBlockEntity statue) {
        ClaimManager.register(statue);
        if (level.isClientSide) {
            return;
        }
        statue.serverTicks++;
        // The decrement only happens while the count is above zero, so the flag is cleared and
        // synced exactly once when the count hits zero.
        if (statue.visualAnimationTicks > 0 && --statue.visualAnimationTicks == 0) {
            statue.visualAnimationActive = false;
            statue.setChangedAndSync();
        }
        // The remainder test is 1, not 0, so the first run comes on the first server tick and then
        // every 20 ticks after it (1, 21, 41 …).
        if (statue.serverTicks % 20L == 1L) {
            ClaimManager.register(statue);
            if (level instanceof ServerLevel serverLevel) {
                ClaimManager.updatePlayerTransitions(serverLevel);
            }
        }
        // Every 10 ticks, i.e. twice a second at the normal 20 ticks per second.
        if (statue.serverTicks % 10L == 0L) {
            statue.spawnBoundaryParticles();
        }
        // Returns at once because finishRecovery removes the block, so the upgrade step must not
        // run afterwards.
        if (statue.recoveryTicks > 0 && --statue.recoveryTicks == 0) {
            statue.finishRecovery();
            return;
        }
        // An upgrade starts at 80 and is applied on the tick where the count reaches 40, forty
        // ticks after it started. The rest of the countdown still blocks new upgrades and
        // recoveries.
        if (statue.upgradeTicks > 0) {
            statue.upgradeTicks--;
            if (statue.upgradeTicks == 40 && statue.pendingTier != null) {
                ClaimTier next = statue.pendingTier;
                // Overlap is checked again with the new size because other claims may have
                // appeared during the wait. On failure the upgrade is dropped at once, and "up" is
                // still played so the statue rises back.
                if (!ClaimManager.overlaps(level, statue.worldPosition, next.claimSize, statue.worldPosition, false)) {
                    statue.tier = next;
                    statue.pendingTier = null;
                    // Re-registered after the tier changes so the registry sees the larger bounds.
                    ClaimManager.register(statue);
                    statue.setChangedAndSync();
                    statue.triggerAnim("claim_controller", "up");
                } else {
                    statue.pendingTier = null;
                    statue.upgradeTicks = 0;
                    statue.triggerAnim("claim_controller", "up");
                }
            }
        }
    }

    /**
     * Registers the statue with PlayerClaimManager under the new owner, then syncs.
     * acceptOwnershipTransfer relies on this for the handover.
     */
    public void setOwner(UUID uuid, String name) {
        this.ownerUuid = uuid;
        this.ownerName = name;
        PlayerClaimManager.register(this);
        setChangedAndSync();
    }

    /**
     * Turns the statue into a server-owned claim: the owner UUID is cleared, a fixed display name
     * is set, and the statue is registered with AdminClaimManager instead of the player registry.
     */
    public void initializeAdminClaim() {
        this.administratorClaim = true;
        this.ownerUuid = null;
        this.ownerName = "Serveur";
        AdminClaimManager.register(this);
        setChangedAndSync();
    }

    /**
     * Builds a JSON snapshot. Each value goes through isRoleAllowed, so global permissions show
     * the visitor value under every role and BANNED shows false for all other permissions. Owner,
     * claim name, invitations and the individual mini-game switches are not included.
     */
    public JsonObject exportJsonState() {
        JsonObject root = new JsonObject();
        root.addProperty("tier", tier.serializedName);
        root.addProperty("adminClaimSize", adminClaimSize);
        root.addProperty("adminUnlimited", adminUnlimited);
        root.addProperty("accessMode", accessMode.serializedName);
        root.addProperty("blockBannedEntry", blockBannedEntry);
        root.addProperty("blockUnauthorizedEntry", blockUnauthorizedEntry);
        root.addProperty("miniGamesIntegration", miniGamesIntegration);
        JsonObject permissionValues = new JsonObject();
        for (Permission permission : Permission.values()) {
            permissionValues.addProperty(permission.key, isRoleAllowed(ClaimRole.VISITOR, permission));
        }
        root.add("globalPermissions", permissionValues);
        JsonObject profiles = new JsonObject();
        for (ClaimRole role : ClaimRole.values()) {
            JsonObject profile = new JsonObject();
            for (Permission permission : Permission.values()) {
                profile.addProperty(permission.key, isRoleAllowed(role, permission));
            }
            profiles.add(role.serializedName, profile);
        }
        root.add("rolePermissions", profiles);
        JsonArray memberList = new JsonArray();
        for (Map.Entry<UUID, MemberData> entry : members.entrySet()) {
            JsonObject member = new JsonObject();
            member.addProperty("uuid", entry.getKey().toString());
            member.addProperty("name", entry.getValue().name());
            member.addProperty("role", entry.getValue().role().serializedName);
            memberList.add(member);
        }
        root.add("members", memberList);
        return root;
    }

    /**
     * Null-safe for admin claims, where ownerUuid is null and the result is always false.
     */
    public boolean isOwner(Player player) {
        return ownerUuid != null && ownerUuid.equals(player.getUUID());
    }

    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    public String getOwnerName() {
        return ownerName;
    }

    /**
     * A blank or empty stored name falls back to a generated label, so clearing the name through
     * renameClaim restores the default.
     */
    public String getClaimName() {
        if (claimName == null || claimName.isBlank()) {
            return isAdminClaim() ? "Claim Administrateur" : "Claim de " + ownerName;
        }
        return claimName;
    }

    /**
     * Claim members with the ADMIN role cannot rename. Only the owner, permission level 2 or a
     * bypass can.
     */
    public boolean canRenameClaim(Player player) {
        return player != null && (isOwner(player) || player.hasPermissions(2)
                || EvoClaimBypassManager.hasBypass(player));
    }

    /**
     * Stores the sanitized name, which may be empty and then falls back to the default. The statue
     * is registered again and synced, and the confirmation shows the name as getClaimName resolves
     * it.
     */
    public boolean renameClaim(Player player, String requestedName) {
        if (!canRenameClaim(player)) {
            ownerOnly(player);
            return false;
        }
        String clean = sanitizeClaimName(requestedName);
        this.claimName = clean;
        ClaimManager.register(this);
        setChangedAndSync();
        player.displayClientMessage(Component.translatable("message.evoclaim.renamed", getClaimName())
                .withStyle(ChatFormatting.GREEN), true);
        return true;
    }

    /**
     * Walks code points, not chars, so surrogate pairs survive. ISO control characters and code
     * point 167 are dropped, at most 32 remaining code points are kept, and the result is trimmed,
     * so it can end up shorter than 32. A null input gives "".
     */
    private static String sanitizeClaimName(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        // The limit applies after filtering, so a 40-letter name keeps its first 32 letters
        // however many control characters were mixed in.
        value.codePoints().filter(cp -> !Character.isISOControl(cp) && cp != 167).limit(32).forEach(result::appendCodePoint);
        return result.toString().trim();
    }

    public ClaimTier getTier() {
        return tier;
    }

    /**
     * True if either the stored flag or the block state says admin, so the block can decide even
     * before the flag is loaded.
     */
    public boolean isAdminClaim() {
        return administratorClaim || getBlockState().is(ModBlocks.ADMIN_CLAIM_STATUE.get());
    }

    /**
     * Example: a GOLD player claim gives 128 and an admin claim with default settings gives 512.
     * adminUnlimited is ignored on player claims.
     */
    public int getClaimSize() {
        return isAdminClaim() ? (adminUnlimited ? 60_000_000 : adminClaimSize) : tier.claimSize;
    }

    /**
     * Returns -1 as a marker when unlimited. It does not check isAdminClaim and always reports
     * adminClaimSize otherwise, whatever the tier.
     */
    public int getDisplayedClaimSize() {
        return adminUnlimited ? -1 : adminClaimSize;
    }

    public boolean isAdminUnlimited() {
        return isAdminClaim() && adminUnlimited;
    }


    public boolean isMiniGamesIntegrationEnabled() {
        return isAdminClaim() && miniGamesIntegration;
    }

    public boolean isMiniGamesOpenFallbackEnabled() {
        return isAdminClaim() && miniGamesOpenFallback;
    }

    /**
     * Returns false on player claims, with integration off, or for a null permission. Otherwise it
     * reads the matching switch, and the switch covers every MiniGamePermission constant.
     */
    public boolean isMiniGamePermissionEnabled(EvoClaimApi.MiniGamePermission permission) {
        if (!isMiniGamesIntegrationEnabled() || permission == null) return false;
        return switch (permission) {
            case PLACE_BLOCKS -> miniGamePlaceBlocks;
            case BREAK_BLOCKS -> miniGameBreakBlocks;
            case PVP -> miniGamePvp;
            case PROJECTILES -> miniGameProjectiles;
            case INTERACTIONS -> miniGameInteractions;
            case CONTAINERS -> miniGameContainers;
            case DAMAGE -> miniGameDamage;
            case SKYWARS_FALL_DAMAGE -> miniGameSkyWarsFallDamage;
            case THIMBLE_FALL_DAMAGE -> miniGameThimbleFallDamage;
            case EXPLOSIONS -> miniGameExplosions;
        };
    }

    /**
     * Only server-side operators or bypass holders on an admin claim can change these switches.
     * Everyone else gets the owner-only message.
     */
    public void toggleMiniGamesIntegration(Player player) {
        if (canManageAdmin(player)) {
            this.miniGamesIntegration = !this.miniGamesIntegration;
            setChangedAndSync();
        } else {
            ownerOnly(player);
        }
    }

    public void toggleMiniGamesOpenFallback(Player player) {
        if (canManageAdmin(player)) {
            this.miniGamesOpenFallback = !this.miniGamesOpenFallback;
            setChangedAndSync();
        } else {
            ownerOnly(player);
        }
    }

    /**
     * Same gate as the integration toggle. Each case flips exactly one switch, followed by one
     * sync.
     */
    public void toggleMiniGamePermission(Player player, EvoClaimApi.MiniGamePermission permission) {
        if (!canManageAdmin(player)) {
            ownerOnly(player);
            return;
        }
        switch (permission) {
            case PLACE_BLOCKS -> miniGamePlaceBlocks = !miniGamePlaceBlocks;
            case BREAK_BLOCKS -> miniGameBreakBlocks = !miniGameBreakBlocks;
            case PVP -> miniGamePvp = !miniGamePvp;
            case PROJECTILES -> miniGameProjectiles = !miniGameProjectiles;
            case INTERACTIONS -> miniGameInteractions = !miniGameInteractions;
            case CONTAINERS -> miniGameContainers = !miniGameContainers;
            case DAMAGE -> miniGameDamage = !miniGameDamage;
            case SKYWARS_FALL_DAMAGE -> miniGameSkyWarsFallDamage = !miniGameSkyWarsFallDamage;
            case THIMBLE_FALL_DAMAGE -> miniGameThimbleFallDamage = !miniGameThimbleFallDamage;
            case EXPLOSIONS -> miniGameExplosions = !miniGameExplosions;
        }
        setChangedAndSync();
    }

    /**
     * Requires an admin claim and a ServerPlayer, so it is always false for a client-side Player.
     * Permission level 2 or a bypass then decides.
     */
    private boolean canManageAdmin(Player player) {
        return isAdminClaim() && player instanceof ServerPlayer sp
                && (sp.hasPermissions(2) || EvoClaimBypassManager.hasBypass(sp));
    }

    /**
     * A bypass always wins. Otherwise admin claims need permission level 2 and player claims need
     * the owner. Members with the ADMIN role do not pass this check.
     */
    public boolean canManage(Player player) {
        return player != null && (EvoClaimBypassManager.hasBypass(player)
                || (isAdminClaim() ? player.hasPermissions(2) : isOwner(player)));
    }

    /**
     * Ends an expired temporary close on read: once game time reaches the deadline, the saved mode
     * is restored and synced. Calling this getter can therefore mark the entity dirty. A
     * Long.MAX_VALUE deadline never expires.
     */
    public AccessMode getAccessMode() {
        if (temporaryCloseUntil > 0L && level != null && level.getGameTime() >= temporaryCloseUntil) {
            accessMode = accessModeBeforeTemporaryClose;
            temporaryCloseUntil = 0L;
            setChangedAndSync();
        }
        return accessMode;
    }

    public boolean isBlockBannedEntry() {
        return blockBannedEntry;
    }

    public boolean isBlockUnauthorizedEntry() {
        return blockUnauthorizedEntry;
    }

    /**
     * Rounds remaining ticks up to whole seconds. For example 21 ticks left gives (21 + 19) / 20 =
     * 2, 20 ticks gives 1, and a past or zero deadline gives 0.
     */
    public long getTemporaryCloseRemainingSeconds() {
        if (level == null || temporaryCloseUntil <= level.getGameTime()) {
            return 0L;
        }
        return (temporaryCloseUntil - level.getGameTime() + 19L) / 20L;
    }

    /**
     * The owner, operators and bypass holders always enter. Then a banned role is refused if that
     * rule is on. If unauthorized blocking is off, everyone left enters. Only after that does the
     * access mode, through getAccessMode, decide.
     */
    public boolean canEnter(Player player) {
        if (isOwner(player) || player.hasPermissions(2) || EvoClaimBypassManager.hasBypass(player)) {
            return true;
        }
        ClaimRole role = getRole(player.getUUID());
        if (role == ClaimRole.BANNED && blockBannedEntry) {
            return false;
        }
        if (!blockUnauthorizedEntry) {
            return true;
        }
        // VISITOR never matches a role list here. In OWNER mode the OWNER case can only be reached
        // by someone who already passed the first check, so that mode refuses every other player.
        return switch (getAccessMode()) {
            case EVERYONE -> true;
            case MEMBERS -> role == ClaimRole.OWNER || role == ClaimRole.ADMIN || role == ClaimRole.BUILDER
                    || role == ClaimRole.MEMBER;
            case ADMINS -> role == ClaimRole.OWNER || role == ClaimRole.ADMIN;
            case OWNER -> role == ClaimRole.OWNER;
            case NOBODY -> false;
        };
    }

    /**
     * Cycles EVERYONE → MEMBERS → ADMINS → OWNER → NOBODY → EVERYONE. The temporary close is
     * cleared so that a later expiry cannot overwrite the mode chosen here.
     */
    public void cycleAccessMode(Player player) {
        if (!canManage(player)) {
            ownerOnly(player);
            return;
        }
        accessMode = accessMode.next();
        temporaryCloseUntil = 0L;
        setChangedAndSync();
    }

    public void toggleBlockBannedEntry(Player player) {
        if (!canManage(player)) {
            ownerOnly(player);
            return;
        }
        blockBannedEntry = !blockBannedEntry;
        setChangedAndSync();
    }

    public void toggleBlockUnauthorizedEntry(Player player) {
        if (!canManage(player)) {
            ownerOnly(player);
            return;
        }
        blockUnauthorizedEntry = !blockUnauthorizedEntry;
        setChangedAndSync();
    }

    /**
     * The previous mode is saved only when no close is active. Closing twice therefore keeps the
     * original mode instead of saving NOBODY. Zero or negative seconds, or a missing level, mean a
     * close with no end.
     */
    public void closeTemporarily(Player player, int seconds) {
        if (!canManage(player)) {
            ownerOnly(player);
            return;
        }
        if (temporaryCloseUntil == 0L) {
            accessModeBeforeTemporaryClose = accessMode;
        }
        accessMode = AccessMode.NOBODY;
        // seconds * 20L is a long multiplication, so large values cannot overflow int. Example: 30
        // seconds at game time 1000 gives a deadline of 1600.
        temporaryCloseUntil = seconds > 0 && level != null ? level.getGameTime() + seconds * 20L : Long.MAX_VALUE;
        setChangedAndSync();
    }

    /**
     * The saved mode is restored only when a temporary close is active. Otherwise the current mode
     * is left alone, and the deadline is cleared either way.
     */
    public void reopenAccess(Player player) {
        if (!canManage(player)) {
            ownerOnly(player);
            return;
        }
        if (temporaryCloseUntil != 0L) {
            accessMode = accessModeBeforeTemporaryClose;
        }
        temporaryCloseUntil = 0L;
        setChangedAndSync();
    }

    /**
     * Requires an admin claim and a ServerPlayer with permission level 2; a bypass alone is not
     * enough here. The sum is clamped to 1–10,000 and unlimited is switched off. Example: 9,990 +
     * 100 gives 10,000.
     */
    public void adjustAdminClaimSize(Player player, int delta) {
        if (!isAdminClaim() || !(player instanceof ServerPlayer sp) || !sp.hasPermissions(2)) {
            ownerOnly(player);
            return;
        }
        applyAdminClaimSize(Math.max(1, Math.min(10_000, adminClaimSize + delta)), false);
    }

    /**
     * Flips unlimited while keeping the stored size, so switching it off again restores the
     * earlier bounds.
     */
    public void setAdminUnlimited(Player player) {
        if (!isAdminClaim() || !(player instanceof ServerPlayer sp) || !sp.hasPermissions(2)) {
            ownerOnly(player);
            return;
        }
        applyAdminClaimSize(adminClaimSize, !adminUnlimited);
    }

    /**
     * Back to the constructor default of 512, limited.
     */
    public void resetAdminClaimSize(Player player) {
        if (!isAdminClaim() || !(player instanceof ServerPlayer sp) || !sp.hasPermissions(2)) {
            ownerOnly(player);
            return;
        }
        applyAdminClaimSize(512, false);
    }

    /**
     * Unregisters before the change and registers after it, so the registry never holds the statue
     * with stale bounds. The size is clamped again for every caller.
     */
    private void applyAdminClaimSize(int newSize, boolean unlimited) {
        ClaimManager.unregister(this);
        adminClaimSize = Math.max(1, Math.min(10_000, newSize));
        adminUnlimited = unlimited;
        ClaimManager.register(this);
        setChangedAndSync();
    }

    /**
     * The claim is a square centred on the statue with no limit on Y. Min is the centre minus half
     * the size (integer division) and max is min + size − 1, so it spans exactly size blocks.
     * Example: x = 100 and size 32 give 84..115, while size 33 gives 84..116.
     */
    public int getMinX() {
        return worldPosition.getX() - getClaimSize() / 2;
    }

    public int getMinZ() {
        return worldPosition.getZ() - getClaimSize() / 2;
    }

    public int getMaxX() {
        return getMinX() + getClaimSize() - 1;
    }

    public int getMaxZ() {
        return getMinZ() + getClaimSize() - 1;
    }

    /**
     * Compares only X and Z, so any height above or below the statue is inside.
     */
    public boolean contains(BlockPos pos) {
        return pos.getX() >= getMinX() && pos.getX() <= getMaxX()
                && pos.getZ() >= getMinZ() && pos.getZ() <= getMaxZ();
    }

    /**
     * Uses the visitor profile, i.e. what anyone without a role is allowed.
     */
    public boolean isAllowed(Permission permission) {
        return isRoleAllowed(ClaimRole.VISITOR, permission);
    }

    /**
     * Admin claims and global permissions always use the visitor profile, whatever role the player
     * has. Otherwise the player's role profile is used, so the owner gets the OWNER profile, which
     * allows everything by default.
     */
    public boolean isAllowed(Player player, Permission permission) {
        ClaimRole role = (isAdminClaim() || isGlobalPermission(permission)) ? ClaimRole.VISITOR : getRole(player.getUUID());
        return isRoleAllowed(role, permission);
    }

    /**
     * The owner, a bypass holder or a member with the ADMIN role. Operator level alone does not
     * count. Unlike canManage, this lets ADMIN members act.
     */
    public boolean canManageMembers(Player player) {
        return player != null && (EvoClaimBypassManager.hasBypass(player) || isOwner(player)
                || getRole(player.getUUID()) == ClaimRole.ADMIN);
    }

    /**
     * The owner is checked first. Anyone without a member entry, including a null UUID, counts as
     * VISITOR.
     */
    public ClaimRole getRole(UUID uuid) {
        if (ownerUuid != null && ownerUuid.equals(uuid)) return ClaimRole.OWNER;
        MemberData data = members.get(uuid);
        return data == null ? ClaimRole.VISITOR : data.role();
    }

    /**
     * Read-only view. Changes must go through the member methods so that they sync.
     */
    public Map<UUID, MemberData> getMembers() {
        return Collections.unmodifiableMap(members);
    }

    public int getDataRevision() {
        return dataRevision;
    }

    public Map<UUID, InvitationData> getInvitations() {
        return Collections.unmodifiableMap(invitations);
    }

    /**
     * Global permissions are always read from the visitor profile. BANNED is denied every other
     * permission, whatever its stored profile holds. A missing entry counts as denied.
     */
    public boolean isRoleAllowed(ClaimRole role, Permission permission) {
        if (isGlobalPermission(permission)) role = ClaimRole.VISITOR;
        if (role == ClaimRole.BANNED && !isGlobalPermission(permission)) return false;
        EnumMap<Permission, Boolean> profile = rolePermissions.get(role);
        return profile != null && profile.getOrDefault(permission, false);
    }

    /**
     * Global permissions are redirected to the visitor profile, and BANNED cannot be edited.
     * Visitor changes are mirrored into the flat permissions map, which old-format loading also
     * fills.
     */
    public void toggleRolePermission(Player player, ClaimRole role, Permission permission) {
        if (!canManage(player)) {
            ownerOnly(player);
            return;
        }
        if (isGlobalPermission(permission)) role = ClaimRole.VISITOR;
        if (role == ClaimRole.BANNED) return;
        EnumMap<Permission, Boolean> profile = rolePermissions.get(role);
        profile.put(permission, !profile.getOrDefault(permission, false));
        if (role == ClaimRole.VISITOR) permissions.put(permission, profile.get(permission));
        setChangedAndSync();
    }

    /**
     * These permissions concern the area as a whole — explosions, combat, fluids, spawns and
     * hostile-mob damage — and have a single claim-wide value held by the visitor profile.
     */
    public static boolean isGlobalPermission(Permission permission) {
        return switch (permission) {
            case EXPLOSION_TNT, EXPLOSION_CREEPERS, EXPLOSION_GHASTS, EXPLOSION_BEDS,
                    EXPLOSION_END_CRYSTALS, EXPLOSION_OTHER, PVP, BOWS, CROSSBOWS,
                    TRIDENTS, POTIONS, WATER, LAVA, FIRE_SPREAD, LIGHTNING,
                    MONSTER_SPAWNS, ANIMAL_SPAWNS, NEUTRAL_SPAWNS, BOSS_SPAWNS,
                    SPAWNER_SPAWNS, SPAWN_EGGS, ENDERMAN_GRIEFING,
                    ZOMBIE_DAMAGE, SKELETON_DAMAGE, SPIDER_DAMAGE, WITCH_DAMAGE,
                    SLIME_DAMAGE, ENDERMAN_DAMAGE, ILLAGER_DAMAGE,
                    AQUATIC_HOSTILE_DAMAGE, NETHER_HOSTILE_DAMAGE, BOSS_DAMAGE,
                    OTHER_VANILLA_HOSTILE_DAMAGE, MODDED_HOSTILE_DAMAGE -> true;
            default -> false;
        };
    }

    /**
     * Every role starts with everything denied. OWNER and ADMIN then get everything, BUILDER gets
     * building, farming, containers and workstations, and MEMBER gets containers, doors, redstone
     * inputs, beds and crafting tables. VISITOR and BANNED start with nothing.
     */
    private void initializeRolePermissions() {
        for (ClaimRole role : ClaimRole.values()) {
            EnumMap<Permission, Boolean> profile = new EnumMap<>(Permission.class);
            for (Permission permission : Permission.values()) profile.put(permission, false);
            rolePermissions.put(role, profile);
        }
        for (Permission p : Permission.values()) {
            rolePermissions.get(ClaimRole.OWNER).put(p, true);
            rolePermissions.get(ClaimRole.ADMIN).put(p, true);
        }
        for (Permission p : List.of(Permission.PLACE_BLOCKS, Permission.BREAK_BLOCKS, Permission.BUCKETS,
                Permission.BONE_MEAL, Permission.CROPS, Permission.CHESTS, Permission.BARRELS, Permission.SHULKERS,
                Permission.FURNACES, Permission.HOPPERS, Permission.DOORS, Permission.TRAPDOORS, Permission.BUTTONS,
                Permission.LEVERS, Permission.CRAFTING_TABLES, Permission.ANVILS, Permission.STONECUTTERS,
                Permission.GRINDSTONES)) rolePermissions.get(ClaimRole.BUILDER).put(p, true);
        for (Permission p : List.of(Permission.CHESTS, Permission.BARRELS, Permission.SHULKERS, Permission.FURNACES,
                Permission.DOORS, Permission.TRAPDOORS, Permission.BUTTONS, Permission.LEVERS, Permission.BEDS,
                Permission.CRAFTING_TABLES)) rolePermissions.get(ClaimRole.MEMBER).put(p, true);
    }

    /**
     * Only the owner of a player claim may offer, and not to themselves. A new offer replaces any
     * earlier one and is valid for 120,000 ms, i.e. two minutes of real time. The message tells
     * the target which accept command to run with the statue's coordinates.
     */
    public boolean requestOwnershipTransfer(ServerPlayer actor, ServerPlayer target) {
        if (isAdminClaim() || !isOwner(actor) || target.getUUID().equals(ownerUuid)) return false;
        pendingTransferUuid = target.getUUID();
        pendingTransferUntil = System.currentTimeMillis() + 120_000L;
        setChangedAndSync();
        target.sendSystemMessage(Component.literal("EvoClaim : " + actor.getGameProfile().getName()
                + " propose de vous transferer son claim. Utilisez /evoclaim transfer accept "
                + worldPosition.getX() + " " + worldPosition.getY() + " " + worldPosition.getZ())
                .withStyle(ChatFormatting.GOLD));
        return true;
    }

    /**
     * The target must match the pending UUID before the deadline; the same millisecond still
     * counts. The target is removed from members so that they are not also a member, the old owner
     * stays as an ADMIN member, and setOwner registers and syncs.
     */
    public boolean acceptOwnershipTransfer(ServerPlayer target) {
        if (isAdminClaim() || pendingTransferUuid == null || !pendingTransferUuid.equals(target.getUUID())
                || System.currentTimeMillis() > pendingTransferUntil) return false;
        UUID oldOwner = ownerUuid;
        String oldName = ownerName;
        pendingTransferUuid = null;
        pendingTransferUntil = 0L;
        members.remove(target.getUUID());
        if (oldOwner != null) members.put(oldOwner, new MemberData(oldName, ClaimRole.ADMIN));
        setOwner(target.getUUID(), target.getGameProfile().getName());
        return true;
    }

    /**
     * Needs canManageMembers. The owner cannot be invited, and OWNER or BANNED are refused as
     * roles. A new invitation replaces any earlier one for the target and lasts 60 seconds of real
     * time. The target gets a text line and then clickable accept and decline buttons that run
     * commands with the statue's coordinates.
     */
    public boolean invitePlayer(Player actor, ServerPlayer target, ClaimRole role) {
        if (!canManageMembers(actor) || target.getUUID().equals(ownerUuid) || role == ClaimRole.OWNER || role == ClaimRole.BANNED) return false;
        invitations.put(target.getUUID(), new InvitationData(target.getGameProfile().getName(), role,
                System.currentTimeMillis() + 60_000L));
        setChangedAndSync();
        target.displayClientMessage(Component.translatable("message.evoclaim.invited", ownerName, role.displayName())
                .withStyle(ChatFormatting.AQUA), false);
        String acceptCommand = "/evoclaim accept " + worldPosition.getX() + " " + worldPosition.getY() + " " + worldPosition.getZ();
        String declineCommand = "/evoclaim decline " + worldPosition.getX() + " " + worldPosition.getY() + " " + worldPosition.getZ();
        Component accept = Component.literal("[ACCEPTER]").withStyle(style -> style.withColor(ChatFormatting.GREEN).withBold(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, acceptCommand))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.translatable("message.evoclaim.invite_accept_hover"))));
        Component decline = Component.literal("[REFUSER]").withStyle(style -> style.withColor(ChatFormatting.RED).withBold(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, declineCommand))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.translatable("message.evoclaim.invite_decline_hover"))));
        target.displayClientMessage(Component.empty().append(accept).append(Component.literal("   ")).append(decline), false);
        return true;
    }

    /**
     * A missing or expired invitation is removed and false is returned. On success any existing
     * member entry for the player is replaced with the invited role, the invitation is removed,
     * and the change is synced.
     */
    public boolean acceptInvitation(ServerPlayer player) {
        InvitationData invitation = invitations.get(player.getUUID());
        if (invitation == null || invitation.expiresAt() < System.currentTimeMillis()) {
            invitations.remove(player.getUUID());
            return false;
        }
        members.put(player.getUUID(), new MemberData(player.getGameProfile().getName(), invitation.role()));
        invitations.remove(player.getUUID());
        setChangedAndSync();
        player.displayClientMessage(Component.translatable("message.evoclaim.invite_accepted", invitation.role().displayName())
                .withStyle(ChatFormatting.GREEN), false);
        return true;
    }

    /**
     * Syncs only when an invitation really existed, so a repeated decline changes nothing.
     */
    public boolean declineInvitation(ServerPlayer player) {
        boolean removed = invitations.remove(player.getUUID()) != null;
        if (removed) setChangedAndSync();
        return removed;
    }

    /**
     * Cycles an existing member's role ADMIN → BUILDER → MEMBER → VISITOR → ADMIN. BANNED also
     * goes to ADMIN, because nextManageable falls back to ADMIN. The owner and non-members are
     * left alone without any message.
     */
    public void cycleMemberRole(Player actor, UUID target) {
        if (!canManageMembers(actor) || target.equals(ownerUuid)) return;
        MemberData data = members.get(target);
        if (data == null) return;
        ClaimRole next = data.role().nextManageable();
        members.put(target, new MemberData(data.name(), next));
        setChangedAndSync();
    }

    /**
     * Syncs even when the target was not a member.
     */
    public void removeMember(Player actor, UUID target) {
        if (!canManageMembers(actor) || target.equals(ownerUuid)) return;
        members.remove(target);
        setChangedAndSync();
    }

    /**
     * Adds or overwrites an entry with BANNED, so the player stays on record and getRole returns
     * BANNED. The stored name is the one the caller passes.
     */
    public void banMember(Player actor, UUID target, String name) {
        if (!canManageMembers(actor) || target.equals(ownerUuid)) return;
        members.put(target, new MemberData(name, ClaimRole.BANNED));
        setChangedAndSync();
    }

    /**
     * These shortcuts all read the visitor profile. Build requires both placing and breaking.
     */
    public boolean isBuildAllowed() {
        return isAllowed(Permission.PLACE_BLOCKS) && isAllowed(Permission.BREAK_BLOCKS);
    }

    public boolean isContainersAllowed() {
        return isAllowed(Permission.CHESTS);
    }

    public boolean isInteractionsAllowed() {
        return isAllowed(Permission.DOORS);
    }

    public boolean isTntExplosionsAllowed() {
        return isAllowed(Permission.EXPLOSION_TNT);
    }

    public boolean isCreeperExplosionsAllowed() {
        return isAllowed(Permission.EXPLOSION_CREEPERS);
    }

    public boolean isBedExplosionsAllowed() {
        return isAllowed(Permission.EXPLOSION_BEDS);
    }

    public boolean isOtherExplosionsAllowed() {
        return isAllowed(Permission.EXPLOSION_OTHER);
    }

    /**
     * Reflects only the in-memory viewer set, which is cleared on recovery and is not saved.
     */
    public boolean isBoundaryVisible(Player player) {
        return boundaryViewers.contains(player.getUUID());
    }


    /**
     * Marks the statue as animating for 40 ticks and plays the rise.
     */
    public void playInitialRise() {
        startVisualAnimation(40);
        triggerAnim("claim_controller", "up");
    }

    public boolean isVisualAnimationActive() {
        return visualAnimationActive;
    }

    /**
     * Clamped to at least 1 so that the countdown in tick always reaches zero and clears the flag.
     */
    private void startVisualAnimation(int ticks) {
        this.visualAnimationTicks = Math.max(1, ticks);
        this.visualAnimationActive = true;
        setChangedAndSync();
    }

    /**
     * False when there is no level. Otherwise it checks the current tier's size against other
     * claims around the statue.
     */
    public boolean canCreateHere() {
        return level != null && !ClaimManager.overlaps(level, worldPosition, tier.claimSize, worldPosition, false);
    }

    public void requestUpgrade(Player player) {
        player.displayClientMessage(Component.translatable("message.evoclaim.use_upgrade_menu").withStyle(ChatFormatting.YELLOW), true);
    }

    /**
     * Checks, in order: owner or bypass, no upgrade or recovery running, a next tier exists, the
     * next size does not overlap. Then the offered stack itself must be the next tier's block with
     * at least 64 items. Example: BRONZE → IRON takes 64 iron blocks from a stack of 64 and leaves
     * it empty.
     */
    public boolean startUpgradeFromOffering(Player player, ItemStack offered) {
        if (!(isOwner(player) || EvoClaimBypassManager.hasBypass(player))) {
            ownerOnly(player);
            return false;
        }
        if (upgradeTicks > 0 || recoveryTicks > 0) {
            return false;
        }
        ClaimTier next = tier.next();
        if (next == null) {
            player.displayClientMessage(Component.translatable("message.evoclaim.max_tier").withStyle(ChatFormatting.GOLD), true);
            return false;
        }
        if (level != null && ClaimManager.overlaps(level, worldPosition, next.claimSize, worldPosition, false)) {
            player.displayClientMessage(Component.translatable("message.evoclaim.upgrade_overlap").withStyle(ChatFormatting.RED), true);
            return false;
        }
        Item required = next.requiredUpgradeItem();
        if (offered.is(required) && offered.getCount() >= 64) {
            offered.shrink(64);
            pendingTier = next;
            // The same 80-tick span is used for the countdown and the visual flag. "down" plays
            // now, and the tick plays "up" when the tier is applied or the upgrade is dropped.
            upgradeTicks = 80;
            startVisualAnimation(80);
            triggerAnim("claim_controller", "down");
            player.displayClientMessage(Component.translatable("message.evoclaim.upgrade_started", next.displayName())
                    .withStyle(ChatFormatting.GREEN), true);
            return true;
        }
        player.displayClientMessage(Component.translatable(next.upgradeNeedTranslationKey())
                .withStyle(ChatFormatting.RED), true);
        return false;
    }

    private static int countItem(Player player, Item item) {
        int total = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(item)) total += stack.getCount();
        }
        return total;
    }

    private static void removeItems(Player player, Item item, int amount) {
        int remaining = amount;
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.is(item)) continue;
            int removed = Math.min(remaining, stack.getCount());
            stack.shrink(removed);
            remaining -= removed;
            if (remaining <= 0) break;
        }
        player.getInventory().setChanged();
    }

    /**
     * After its own owner or bypass check it delegates to toggleRolePermission, which checks
     * canManage again. The change lands in the visitor profile, or in the shared value for global
     * permissions.
     */
    public void togglePermission(Player player, Permission permission) {
        if (!(isOwner(player) || EvoClaimBypassManager.hasBypass(player))) {
            ownerOnly(player);
            return;
        }
        toggleRolePermission(player, ClaimRole.VISITOR, permission);
    }

    /**
     * Set.remove returns false when the player was absent, so one call switches the outline on or
     * off per player. The result shows in the action bar.
     */
    public void toggleBoundaries(Player player) {
        if (!(isOwner(player) || EvoClaimBypassManager.hasBypass(player))) {
            ownerOnly(player);
            return;
        }
        if (!boundaryViewers.remove(player.getUUID())) {
            boundaryViewers.add(player.getUUID());
        }
        player.displayClientMessage(Component.translatable(boundaryViewers.contains(player.getUUID())
                ? "message.evoclaim.boundaries_on"
                : "message.evoclaim.boundaries_off"), true);
    }

    /**
     * Same authority as canManage. It is refused on the client or while any countdown runs. All
     * viewers are cleared so that particles stop, then 40 ticks of lowering animation follow
     * before finishRecovery.
     */
    public boolean requestRecovery(ServerPlayer player) {
        boolean allowed = EvoClaimBypassManager.hasBypass(player)
                || (isAdminClaim() ? player.hasPermissions(2) : isOwner(player));
        if (!allowed) {
            ownerOnly(player);
            return false;
        }
        if (level == null || level.isClientSide || recoveryTicks > 0 || upgradeTicks > 0) {
            return false;
        }
        recoveringPlayerUuid = player.getUUID();
        recoveryTicks = 40;
        boundaryViewers.clear();
        startVisualAnimation(40);
        triggerAnim("claim_controller", "down");
        player.displayClientMessage(Component.translatable("message.evoclaim.recovery_started")
                .withStyle(ChatFormatting.GOLD), false);
        return true;
    }

    /**
     * Position, claim type and recipient are copied before deletePersistent and block removal. The
     * recipient gets the matching item, dropped at their feet if the inventory is full; with no
     * recipient online it drops at the statue's centre. The runtime registry entry is removed
     * last.
     */
    private void finishRecovery() {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        BlockPos recoveredPos = worldPosition.immutable();
        boolean recoveredAdminClaim = isAdminClaim();
        UUID recipientUuid = recoveringPlayerUuid;
        ClaimManager.deletePersistent(serverLevel, recoveredPos);
        ItemStack item = new ItemStack(recoveredAdminClaim
                ? ModBlocks.ADMIN_CLAIM_STATUE_ITEM.get()
                : ModBlocks.CLAIM_STATUE_ITEM.get());
        ServerPlayer player = recipientUuid == null || serverLevel.getServer() == null
                ? null
                : serverLevel.getServer().getPlayerList().getPlayer(recipientUuid);
        if (player != null) {
            if (!player.getInventory().add(item)) {
                player.drop(item, false);
            }
            player.displayClientMessage(Component.translatable("message.evoclaim.recovered").withStyle(ChatFormatting.GREEN), false);
        } else {
            Containers.dropItemStack(serverLevel, recoveredPos.getX() + 0.5, recoveredPos.getY() + 0.5, recoveredPos.getZ() + 0.5, item);
        }
        // The block is removed only after the item is handed out.
        serverLevel.removeBlock(recoveredPos, false);
        ClaimManager.forceRemoveRuntime(serverLevel, recoveredPos);
    }

    /**
     * Skipped when nobody is watching or the claim is unlimited. Viewers are iterated over a copy,
     * so entries can be removed inside the loop. Points are placed every second block just above
     * the statue along the outline.
     */
    private void spawnBoundaryParticles() {
        if (!(level instanceof ServerLevel serverLevel) || boundaryViewers.isEmpty() || isAdminUnlimited()) {
            return;
        }
        int minX = getMinX();
        int maxX = getMaxX();
        int minZ = getMinZ();
        int maxZ = getMaxZ();
        double y = worldPosition.getY() + 1.05D;
        for (UUID uuid : Set.copyOf(boundaryViewers)) {
            ServerPlayer player = serverLevel.getServer().getPlayerList().getPlayer(uuid);
            if (player == null || player.level() != serverLevel) {
                boundaryViewers.remove(uuid);
                continue;
            }
            for (int x = minX; x <= maxX; x += 2) {
                sendParticle(serverLevel, player, x + 0.5D, y, minZ + 0.5D);
                sendParticle(serverLevel, player, x + 0.5D, y, maxZ + 0.5D);
            }
            // The Z edges start at minZ + 2 and stop before maxZ, so corners already drawn by the
            // X loop are not drawn twice. Example: size 32 gives 16 points on each X edge and 15
            // on each Z edge, 62 per viewer every 10 ticks.
            for (int z = minZ + 2; z < maxZ; z += 2) {
                sendParticle(serverLevel, player, minX + 0.5D, y, z + 0.5D);
                sendParticle(serverLevel, player, maxX + 0.5D, y, z + 0.5D);
            }
        }
    }


    /**
     * Sent only to the given player, with the long-distance flag on. Count 1, a 0.15 Y spread and
     * zero speed make one drifting particle per point.
     */
    private static void sendParticle(ServerLevel level, ServerPlayer player, double x, double y, double z) {
        level.sendParticles(player, ParticleTypes.END_ROD, true, x, y, z, 1, 0.0D, 0.15D, 0.0D, 0.0D);
    }

    /**
     * Shown in the action bar, since the overlay flag is true.
     */
    private void ownerOnly(Player player) {
        player.displayClientMessage(Component.translatable("message.evoclaim.owner_only").withStyle(ChatFormatting.RED), true);
    }

    /**
     * Every change bumps dataRevision, which is saved and sent with the update tag. Flag 3
     * requests a block update and sends it to clients. On the server a registered claim's JSON
     * is written again; a statue refused at placement was never registered and gets none.
     */
    private void setChangedAndSync() {
        dataRevision++;
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
            if (ClaimManager.getClaims(level).contains(this)) ClaimJsonStorage.saveClaim(this);
        }
    }

    /**
     * Leaves the ClaimManager registry before the base removal. A later tick on a still-existing
     * instance would register it again.
     */
    @Override
    public void setRemoved() {
        ClaimManager.unregister(this);
        super.setRemoved();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("AdministratorClaim", administratorClaim);
        if (ownerUuid != null) {
            tag.putUUID("Owner", ownerUuid);
        }
        tag.putString("OwnerName", ownerName);
        tag.putString("ClaimName", claimName);
        tag.putInt("DataRevision", dataRevision);
        tag.putString("Tier", tier.serializedName);
        tag.putInt("AdminClaimSize", adminClaimSize);
        tag.putBoolean("AdminUnlimited", adminUnlimited);
        tag.putBoolean("MiniGamesIntegration", miniGamesIntegration);
        tag.putBoolean("MiniGamesOpenFallback", miniGamesOpenFallback);
        tag.putBoolean("MiniGamePlaceBlocks", miniGamePlaceBlocks);
        tag.putBoolean("MiniGameBreakBlocks", miniGameBreakBlocks);
        tag.putBoolean("MiniGamePvp", miniGamePvp);
        tag.putBoolean("MiniGameProjectiles", miniGameProjectiles);
        tag.putBoolean("MiniGameInteractions", miniGameInteractions);
        tag.putBoolean("MiniGameContainers", miniGameContainers);
        tag.putBoolean("MiniGameDamage", miniGameDamage);
        tag.putBoolean("MiniGameSkyWarsFallDamage", miniGameSkyWarsFallDamage);
        tag.putBoolean("MiniGameThimbleFallDamage", miniGameThimbleFallDamage);
        tag.putBoolean("MiniGameExplosions", miniGameExplosions);
        tag.putString("AccessMode", accessMode.serializedName);
        tag.putString("AccessModeBeforeTemporaryClose", accessModeBeforeTemporaryClose.serializedName);
        tag.putBoolean("BlockBannedEntry", blockBannedEntry);
        tag.putBoolean("BlockUnauthorizedEntry", blockUnauthorizedEntry);
        tag.putLong("TemporaryCloseUntil", temporaryCloseUntil);
        if (pendingTier != null) {
            tag.putString("PendingTier", pendingTier.serializedName);
        }
        tag.putInt("UpgradeTicks", upgradeTicks);
        tag.putInt("RecoveryTicks", recoveryTicks);
        if (recoveringPlayerUuid != null) {
            tag.putUUID("RecoveringPlayer", recoveringPlayerUuid);
        }
        CompoundTag permissionTag = new CompoundTag();
        for (Permission permission : Permission.values()) {
            permissionTag.putBoolean(permission.key, isAllowed(permission));
        }
        tag.put("Permissions", permissionTag);
        CompoundTag profilesTag = new CompoundTag();
        for (ClaimRole role : ClaimRole.values()) {
            CompoundTag profile = new CompoundTag();
            for (Permission permission : Permission.values()) {
                profile.putBoolean(permission.key, isRoleAllowed(role, permission));
            }
            profilesTag.put(role.serializedName, profile);
        }
        tag.put("RolePermissions", profilesTag);
        CompoundTag membersTag = new CompoundTag();
        for (Map.Entry<UUID, MemberData> entry : members.entrySet()) {
            CompoundTag member = new CompoundTag();
            member.putString("Name", entry.getValue().name());
            member.putString("Role", entry.getValue().role().serializedName);
            membersTag.put(entry.getKey().toString(), member);
        }
        tag.put("Members", membersTag);
        CompoundTag invitationsTag = new CompoundTag();
        for (Map.Entry<UUID, InvitationData> entry : invitations.entrySet()) {
            CompoundTag invitation = new CompoundTag();
            invitation.putString("Name", entry.getValue().name());
            invitation.putString("Role", entry.getValue().role().serializedName);
            invitation.putLong("Expires", entry.getValue().expiresAt());
            invitationsTag.put(entry.getKey().toString(), invitation);
        }
        tag.put("Invitations", invitationsTag);
        if (pendingTransferUuid != null) tag.putUUID("PendingTransferUuid", pendingTransferUuid);
        tag.putLong("PendingTransferUntil", pendingTransferUntil);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        visualAnimationActive = tag.getBoolean("VisualAnimationActive");
        visualAnimationTicks = 0;
        // Without a saved flag the block state decides, matching the first constructor.
        administratorClaim = tag.contains("AdministratorClaim") ? tag.getBoolean("AdministratorClaim") : getBlockState().is(ModBlocks.ADMIN_CLAIM_STATUE.get());
        ownerUuid = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        ownerName = tag.getString("OwnerName");
        claimName = tag.getString("ClaimName");
        dataRevision = tag.getInt("DataRevision");
        tier = ClaimTier.fromName(tag.getString("Tier"));
        // Raised to at least 1, though not capped at 10,000 as applyAdminClaimSize does.
        adminClaimSize = tag.contains("AdminClaimSize") ? Math.max(1, tag.getInt("AdminClaimSize")) : 512;
        adminUnlimited = tag.getBoolean("AdminUnlimited");
        miniGamesIntegration = tag.getBoolean("MiniGamesIntegration");
        miniGamesOpenFallback = !tag.contains("MiniGamesOpenFallback") || tag.getBoolean("MiniGamesOpenFallback");
        miniGamePlaceBlocks = !tag.contains("MiniGamePlaceBlocks") || tag.getBoolean("MiniGamePlaceBlocks");
        miniGameBreakBlocks = !tag.contains("MiniGameBreakBlocks") || tag.getBoolean("MiniGameBreakBlocks");
        miniGamePvp = !tag.contains("MiniGamePvp") || tag.getBoolean("MiniGamePvp");
        miniGameProjectiles = !tag.contains("MiniGameProjectiles") || tag.getBoolean("MiniGameProjectiles");
        miniGameInteractions = !tag.contains("MiniGameInteractions") || tag.getBoolean("MiniGameInteractions");
        miniGameContainers = !tag.contains("MiniGameContainers") || tag.getBoolean("MiniGameContainers");
        miniGameDamage = !tag.contains("MiniGameDamage") || tag.getBoolean("MiniGameDamage");
        miniGameSkyWarsFallDamage = !tag.contains("MiniGameSkyWarsFallDamage") || tag.getBoolean("MiniGameSkyWarsFallDamage");
        miniGameThimbleFallDamage = !tag.contains("MiniGameThimbleFallDamage") || tag.getBoolean("MiniGameThimbleFallDamage");
        miniGameExplosions = tag.getBoolean("MiniGameExplosions");
        accessMode = AccessMode.fromName(tag.getString("AccessMode"));
        accessModeBeforeTemporaryClose = AccessMode.fromName(tag.getString("AccessModeBeforeTemporaryClose"));
        blockBannedEntry = !tag.contains("BlockBannedEntry") || tag.getBoolean("BlockBannedEntry");
        blockUnauthorizedEntry = !tag.contains("BlockUnauthorizedEntry") || tag.getBoolean("BlockUnauthorizedEntry");
        temporaryCloseUntil = tag.getLong("TemporaryCloseUntil");
        pendingTier = tag.contains("PendingTier") ? ClaimTier.fromName(tag.getString("PendingTier")) : null;
        upgradeTicks = tag.getInt("UpgradeTicks");
        recoveryTicks = tag.getInt("RecoveryTicks");
        recoveringPlayerUuid = tag.hasUUID("RecoveringPlayer") ? tag.getUUID("RecoveringPlayer") : null;
        // Only keys present in the tag overwrite the flat map, so permissions added later keep
        // their current values.
        CompoundTag permissionTag = tag.contains("Permissions") ? tag.getCompound("Permissions") : new CompoundTag();
        for (Permission permission : Permission.values()) {
            if (permissionTag.contains(permission.key)) {
                permissions.put(permission, permissionTag.getBoolean(permission.key));
            }
        }
        // Profiles are updated key by key. Missing roles or permissions keep the constructor
        // defaults, so a new Permission constant starts with the role default.
        if (tag.contains("RolePermissions")) {
            CompoundTag profilesTag = tag.getCompound("RolePermissions");
            for (ClaimRole role : ClaimRole.values()) {
                if (profilesTag.contains(role.serializedName)) {
                    CompoundTag profile = profilesTag.getCompound(role.serializedName);
                    for (Permission permission : Permission.values()) {
                        if (profile.contains(permission.key)) rolePermissions.get(role).put(permission, profile.getBoolean(permission.key));
                    }
                }
            }
        }
        // Members are rebuilt from scratch. A key that is not a valid UUID throws
        // IllegalArgumentException and is skipped.
        members.clear();
        if (tag.contains("Members")) {
            CompoundTag membersTag = tag.getCompound("Members");
            for (String key : membersTag.getAllKeys()) {
                try {
                    UUID uuid = UUID.fromString(key);
                    CompoundTag member = membersTag.getCompound(key);
                    members.put(uuid, new MemberData(member.getString("Name"), ClaimRole.fromName(member.getString("Role"))));
                } catch (IllegalArgumentException ignored) {}
            }
        }
        pendingTransferUuid = tag.hasUUID("PendingTransferUuid") ? tag.getUUID("PendingTransferUuid") : null;
        pendingTransferUntil = tag.getLong("PendingTransferUntil");
        invitations.clear();
        if (tag.contains("Invitations")) {
            CompoundTag invitationsTag = tag.getCompound("Invitations");
            for (String key : invitationsTag.getAllKeys()) {
                try {
                    UUID uuid = UUID.fromString(key);
                    CompoundTag invitation = invitationsTag.getCompound(key);
                    // Une expiration qui n'est pas un horodatage en millisecondes est remplacée par une minute
                    invitations.put(uuid, new InvitationData(invitation.getString("Name"),
                            ClaimRole.fromName(invitation.getString("Role")),
                            invitation.getLong("Expires") < 1_000_000_000_000L ? System.currentTimeMillis() + 60_000L : invitation.getLong("Expires")));
                } catch (IllegalArgumentException ignored) {}
            }
        }
        // Saves without the "Permissions" compound only have coarse flags. Each one is spread over
        // several permissions, and the specific explosion flags override the single explosion
        // flag. Missing flags read as false.
        if (!tag.contains("Permissions")) {
            boolean build = tag.getBoolean("BuildAllowed");
            permissions.put(Permission.PLACE_BLOCKS, build);
            permissions.put(Permission.BREAK_BLOCKS, build);
            boolean containers = tag.getBoolean("ContainersAllowed");
            permissions.put(Permission.CHESTS, containers);
            permissions.put(Permission.BARRELS, containers);
            permissions.put(Permission.SHULKERS, containers);
            permissions.put(Permission.FURNACES, containers);
            permissions.put(Permission.HOPPERS, containers);
            boolean interactions = tag.getBoolean("InteractionsAllowed");
            permissions.put(Permission.DOORS, interactions);
            permissions.put(Permission.TRAPDOORS, interactions);
            permissions.put(Permission.BUTTONS, interactions);
            permissions.put(Permission.LEVERS, interactions);
            permissions.put(Permission.PRESSURE_PLATES, interactions);
            boolean legacyExplosions = tag.getBoolean("ExplosionsAllowed");
            permissions.put(Permission.EXPLOSION_TNT,
                    tag.contains("TntExplosionsAllowed") ? tag.getBoolean("TntExplosionsAllowed") : legacyExplosions);
            permissions.put(Permission.EXPLOSION_CREEPERS,
                    tag.contains("CreeperExplosionsAllowed") ? tag.getBoolean("CreeperExplosionsAllowed") : legacyExplosions);
            permissions.put(Permission.EXPLOSION_BEDS,
                    tag.contains("BedExplosionsAllowed") ? tag.getBoolean("BedExplosionsAllowed") : legacyExplosions);
            permissions.put(Permission.EXPLOSION_OTHER,
                    tag.contains("OtherExplosionsAllowed") ? tag.getBoolean("OtherExplosionsAllowed") : legacyExplosions);
        }
        if (!tag.contains("RolePermissions")) {
            // Older saves with no role profiles: the visitor profile is built from the flat
            // permission map read above, coarse flags included. Global permissions always resolve
            // to the visitor profile.
            for (Permission permission : Permission.values()) rolePermissions.get(ClaimRole.VISITOR).put(permission, permissions.getOrDefault(permission, false));
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        tag.putBoolean("VisualAnimationActive", visualAnimationActive);
        return tag;
    }

    @Override
    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet sent after sendBlockUpdated in setChangedAndSync. Its content comes from
        // getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public Component getDisplayName() {
        // The screen title key depends on the claim type.
        return Component.translatable(isAdminClaim() ? "screen.evoclaim.admin_claim_statue" : "screen.evoclaim.claim_statue");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu receives only the statue's position, not this instance.
        return new ClaimStatueMenu(containerId, inventory, worldPosition);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The idle state always returns STOP with a transition of 0 ticks, so the statue only
        // animates when triggerAnim fires "up" or "down".
        controllers.add(new AnimationController<>(this, "claim_controller", 0, state -> PlayState.STOP)
                .triggerableAnim("up", UP)
                .triggerableAnim("down", DOWN));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * The declaration order sets the order of next(). serializedName is what gets saved, so
     * renaming a value breaks loading.
     */
    public enum AccessMode {
        EVERYONE("everyone"),
        MEMBERS("members"),
        ADMINS("admins"),
        OWNER("owner"),
        NOBODY("nobody");

        private final String serializedName;

        AccessMode(String serializedName) {
            this.serializedName = serializedName;
        }

        public Component displayName() {
            return Component.translatable("access.evoclaim." + serializedName);
        }

        /**
         * Wraps with modulo, so NOBODY is followed by EVERYONE.
         */
        public AccessMode next() {
            return values()[(ordinal() + 1) % values().length];
        }

        /**
         * Unknown names, and the empty string read from a missing tag, give EVERYONE.
         */
        public static AccessMode fromName(String name) {
            for (AccessMode mode : values()) {
                if (mode.serializedName.equals(name)) {
                    return mode;
                }
            }
            return EVERYONE;
        }
    }

    /**
     * key is the name used in NBT and JSON. Changing it loses saved values, which then fall back
     * to role defaults.
     */
    public enum Permission {
        PLACE_BLOCKS("place_blocks"),
        BREAK_BLOCKS("break_blocks"),
        BUCKETS("buckets"),
        BONE_MEAL("bone_meal"),
        LIGHT_FIRE("light_fire"),
        EXTINGUISH_FIRE("extinguish_fire"),
        PISTONS("pistons"),
        CROPS("crops"),
        CHESTS("chests"),
        BARRELS("barrels"),
        SHULKERS("shulkers"),
        ENDER_CHESTS("ender_chests"),
        FURNACES("furnaces"),
        HOPPERS("hoppers"),
        TOMS_STORAGE("toms_storage"),
        DOORS("doors"),
        TRAPDOORS("trapdoors"),
        BUTTONS("buttons"),
        LEVERS("levers"),
        PRESSURE_PLATES("pressure_plates"),
        VILLAGER_TRADING("villager_trading"),
        ITEM_FRAMES("item_frames"),
        ARMOR_STANDS("armor_stands"),
        BEDS("beds"),
        CRAFTING_TABLES("crafting_tables"),
        ANVILS("anvils"),
        STONECUTTERS("stonecutters"),
        GRINDSTONES("grindstones"),
        WAYSTONES("waystones"),
        EXPLOSION_TNT("explosion_tnt"),
        EXPLOSION_CREEPERS("explosion_creepers"),
        EXPLOSION_GHASTS("explosion_ghasts"),
        EXPLOSION_BEDS("explosion_beds"),
        EXPLOSION_END_CRYSTALS("explosion_end_crystals"),
        EXPLOSION_OTHER("explosion_other"),
        PVP("pvp"),
        BOWS("bows"),
        CROSSBOWS("crossbows"),
        TRIDENTS("tridents"),
        POTIONS("potions"),
        WATER("water"),
        LAVA("lava"),
        FIRE_SPREAD("fire_spread"),
        LIGHTNING("lightning"),
        MONSTER_SPAWNS("monster_spawns"),
        ANIMAL_SPAWNS("animal_spawns"),
        NEUTRAL_SPAWNS("neutral_spawns"),
        BOSS_SPAWNS("boss_spawns"),
        SPAWNER_SPAWNS("spawner_spawns"),
        SPAWN_EGGS("spawn_eggs"),
        ENDERMAN_GRIEFING("enderman_griefing"),
        REDSTONE("redstone"),
        CLOVER_SPAWNS("clover_spawns"),
        CLOVER_MAGIC("clover_magic"),

        // Fonctions vanilla du joueur
        FALL_DAMAGE("fall_damage"),
        HUNGER("hunger"),
        NATURAL_REGENERATION("natural_regeneration"),
        DROWNING("drowning"),
        SUFFOCATION("suffocation"),
        FIRE_DAMAGE("fire_damage"),
        LAVA_DAMAGE("lava_damage"),
        CACTUS_DAMAGE("cactus_damage"),
        MAGMA_DAMAGE("magma_damage"),
        FREEZING_DAMAGE("freezing_damage"),
        LIGHTNING_DAMAGE("lightning_damage"),
        POISON_DAMAGE("poison_damage"),
        WITHER_DAMAGE("wither_damage"),
        VOID_DAMAGE("void_damage"),

        // Dégâts des mobs hostiles
        ZOMBIE_DAMAGE("zombie_damage"),
        SKELETON_DAMAGE("skeleton_damage"),
        SPIDER_DAMAGE("spider_damage"),
        WITCH_DAMAGE("witch_damage"),
        SLIME_DAMAGE("slime_damage"),
        ENDERMAN_DAMAGE("enderman_damage"),
        ILLAGER_DAMAGE("illager_damage"),
        AQUATIC_HOSTILE_DAMAGE("aquatic_hostile_damage"),
        NETHER_HOSTILE_DAMAGE("nether_hostile_damage"),
        BOSS_DAMAGE("boss_damage"),
        OTHER_VANILLA_HOSTILE_DAMAGE("other_vanilla_hostile_damage"),
        MODDED_HOSTILE_DAMAGE("modded_hostile_damage");

        private final String key;

        Permission(String key) {
            this.key = key;
        }
    }

    /**
     * Replaced as a whole on each change, since records are immutable.
     */
    public record MemberData(String name, ClaimRole role) {}
    /**
     * expiresAt is in milliseconds of wall-clock time.
     */
    public record InvitationData(String name, ClaimRole role, long expiresAt) {}

    /**
     * serializedName is used for saving and for the translation key of each role.
     */
    public enum ClaimRole {
        OWNER("owner"), ADMIN("admin"), BUILDER("builder"), MEMBER("member"), VISITOR("visitor"), BANNED("banned");
        private final String serializedName;
        ClaimRole(String serializedName) { this.serializedName = serializedName; }
        public Component displayName() { return Component.translatable("role.evoclaim." + serializedName); }
        /**
         * OWNER, VISITOR and BANNED all fall to the default branch and become ADMIN.
         */
        public ClaimRole nextManageable() { return this == ADMIN ? BUILDER : this == BUILDER ? MEMBER : this == MEMBER ? VISITOR : ADMIN; }
        /**
         * Unknown names become MEMBER, so a corrupt role entry gives ordinary member rights rather
         * than none.
         */
        public static ClaimRole fromName(String name) { for (ClaimRole role : values()) if (role.serializedName.equals(name)) return role; return MEMBER; }
    }

    /**
     * claimSize is the side length in blocks of the square claim for that tier.
     */
    public enum ClaimTier {
        BRONZE("bronze", 32),
        IRON("iron", 64),
        GOLD("gold", 128),
        DIAMOND("diamond", 180),
        EMERALD("emerald", 200),
        NETHERITE("netherite", 350);

        private final String serializedName;
        private final int claimSize;

        ClaimTier(String serializedName, int claimSize) {
            this.serializedName = serializedName;
            this.claimSize = claimSize;
        }

        /**
         * Returns null at NETHERITE, which startUpgradeFromOffering reports as the maximum tier.
         */
        public ClaimTier next() {
            return switch (this) {
                case BRONZE -> IRON;
                case IRON -> GOLD;
                case GOLD -> DIAMOND;
                case DIAMOND -> EMERALD;
                case EMERALD -> NETHERITE;
                case NETHERITE -> null;
            };
        }

        /**
         * The block needed to reach this tier, 64 of them. BRONZE has none because next() never
         * leads to it.
         */
        public Item requiredUpgradeItem() {
            return switch (this) {
                case BRONZE -> null;
                case IRON -> Items.IRON_BLOCK;
                case GOLD -> Items.GOLD_BLOCK;
                case DIAMOND -> Items.DIAMOND_BLOCK;
                case EMERALD -> Items.EMERALD_BLOCK;
                case NETHERITE -> Items.NETHERITE_BLOCK;
            };
        }


        public String upgradeCostTranslationKey() {
            return "screen.evoclaim.cost_" + serializedName;
        }

        public String upgradeNeedTranslationKey() {
            return "message.evoclaim.upgrade_need_" + serializedName;
        }

        public Component displayName() {
            return Component.translatable("tier.evoclaim." + serializedName);
        }

        /**
         * Unknown names, including the empty string from a missing tag, give BRONZE.
         */
        public static ClaimTier fromName(String name) {
            for (ClaimTier value : values()) {
                if (value.serializedName.equals(name)) {
                    return value;
                }
            }
            return BRONZE;
        }
    }
}
