/*
 * Enforces claim protection by listening to NeoForge game events: block breaking and placing,
 * right-clicks on items, blocks and entities, melee attacks, incoming damage, healing, hunger, mob
 * spawning, enderman griefing and explosions. Most handlers find the claim covering the relevant
 * position with ClaimManager.find, return early for players that EvoClaimApi reports as having a
 * protection bypass or a matching mini-game bypass, map the action to a
 * ClaimStatueBlockEntity.Permission, and cancel or trim the event when the claim does not allow
 * it. Player-initiated denials call deny, which shows the owner's name on the action bar. The
 * class holds no state, so handlers can run in any order; the private helpers only translate
 * blocks, items, damage sources and explosion sources into permissions.
 */
package fr.lorrilor.evoclaim.claim;

import fr.lorrilor.evoclaim.api.EvoClaimApi;
import fr.lorrilor.evoclaim.registry.ModBlocks;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.MinecartTNT;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.FireChargeItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CocoaBlock;
import net.minecraft.world.level.block.CraftingTableBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.StonecutterBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityMobGriefingEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Registering with the event bus for the evoclaim mod means every static method here annotated
 * with SubscribeEvent is called for its event type without manual registration.
 */
@EventBusSubscriber(modid = "evoclaim")
public final class ClaimProtectionEvents {

    /**
     * Only static handlers live here, so the class is never instantiated.
     */
    private ClaimProtectionEvents() {}

    /**
     * Bypass checks run before the null-claim check because canMiniGameBypass is given the claim
     * even when it is null. Crops are checked against CROPS rather than BREAK_BLOCKS, so a member
     * allowed to harvest but not to build can still break wheat, and the reverse is denied.
     */
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        ClaimStatueBlockEntity claim = ClaimManager.find(player.level(), event.getPos());
        if (EvoClaimApi.hasProtectionBypass(player)
                || EvoClaimApi.canMiniGameBypass(player, claim, event.getPos(),
                EvoClaimApi.MiniGamePermission.BREAK_BLOCKS)) {
            return;
        }
        // No claim at this position means the block is in the open world and nothing is
        // restricted.
        if (claim == null) return;
        ClaimStatueBlockEntity.Permission permission = isCrop(event.getState().getBlock())
                ? ClaimStatueBlockEntity.Permission.CROPS : ClaimStatueBlockEntity.Permission.BREAK_BLOCKS;
        if (!claim.isAllowed(player, permission)) {
            event.setCanceled(true);
            deny(player, claim);
        }
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Only real server-side players are checked; fake players (as used by machines) and
        // non-player entities place blocks without any claim check.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getEntity() instanceof FakePlayer) return;
        // Operators at permission level 2 or above may place the admin claim statue anywhere,
        // ahead of any claim lookup or bypass check.
        if (event.getPlacedBlock().is(ModBlocks.ADMIN_CLAIM_STATUE.get()) && player.hasPermissions(2)) return;
        ClaimStatueBlockEntity claim = ClaimManager.find(player.level(), event.getPos());
        if (EvoClaimApi.hasProtectionBypass(player)
                || EvoClaimApi.canMiniGameBypass(player, claim, event.getPos(),
                EvoClaimApi.MiniGamePermission.PLACE_BLOCKS)) {
            return;
        }
        if (claim == null) return;
        // Planting seeds counts as placing a crop block, so it needs CROPS instead of
        // PLACE_BLOCKS.
        ClaimStatueBlockEntity.Permission permission = isCrop(event.getPlacedBlock().getBlock())
                ? ClaimStatueBlockEntity.Permission.CROPS : ClaimStatueBlockEntity.Permission.PLACE_BLOCKS;
        if (!claim.isAllowed(player, permission)) {
            event.setCanceled(true);
            deny(player, claim);
        }
    }

    /**
     * Matches every item registered under the clovercraft namespace, whatever the item is, by
     * reading its registry id.
     */
    private static boolean isCloverItem(ItemStack stack) {
        net.minecraft.resources.ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id != null && "clovercraft".equals(id.getNamespace());
    }

    /**
     * Right-clicking a clovercraft item in the air is judged by the claim the player stands in,
     * because this event has no target block.
     */
    @SubscribeEvent
    public static void onCloverItemUse(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        // The check and cancellation happen only on the server, so the deny message is sent once.
        if (player.level().isClientSide()) return;
        if (!isCloverItem(event.getItemStack())) return;
        ClaimStatueBlockEntity claim = ClaimManager.find(player.level(), player.blockPosition());
        if (claim == null) return;
        if (EvoClaimApi.hasProtectionBypass(player) || claim.isAllowed(player, ClaimStatueBlockEntity.Permission.CLOVER_MAGIC)) return;
        event.setCanceled(true);
        // FAIL as the cancellation result stops the item use from continuing after the event is
        // canceled.
        event.setCancellationResult(InteractionResult.FAIL);
        deny(player, claim);
    }

    /**
     * Clovercraft item use on a block must be allowed both where the block is and where the player
     * stands. The target claim is checked first, so its owner is the one named. Example: a player
     * standing in a permissive claim who clicks into a neighbouring claim that denies CLOVER_MAGIC
     * is refused with the neighbour's name; clicking from a denying claim into open ground is
     * refused with the standing claim's name.
     */
    @SubscribeEvent
    public static void onCloverItemUseOnBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        if (!isCloverItem(event.getItemStack())) return;
        ClaimStatueBlockEntity targetClaim = ClaimManager.find(player.level(), event.getPos());
        ClaimStatueBlockEntity originClaim = ClaimManager.find(player.level(), player.blockPosition());
        if (EvoClaimApi.hasProtectionBypass(player)) return;
        ClaimStatueBlockEntity denied = null;
        if (targetClaim != null && !targetClaim.isAllowed(player, ClaimStatueBlockEntity.Permission.CLOVER_MAGIC)) {
            denied = targetClaim;
        } else if (originClaim != null && !originClaim.isAllowed(player, ClaimStatueBlockEntity.Permission.CLOVER_MAGIC)) {
            denied = originClaim;
        }
        if (denied == null) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        deny(player, denied);
    }

    /**
     * Decides whether a newly spawned mob must be removed, using the claim-wide isAllowed overload
     * with no player, since a spawn has no acting player. Returns false outside claims.
     */
    private static boolean shouldBlockMobSpawn(Mob mob) {
        ClaimStatueBlockEntity claim = ClaimManager.find(mob.level(), mob.blockPosition());
        if (claim == null) return false;
        ClaimStatueBlockEntity.Permission permission;
        // The boss test comes first so that these bosses use BOSS_SPAWNS instead of falling into a
        // category branch.
        if (mob instanceof EnderDragon || mob instanceof WitherBoss) {
            permission = ClaimStatueBlockEntity.Permission.BOSS_SPAWNS;
        } else if (mob.getType().getCategory() == MobCategory.MONSTER) {
            permission = ClaimStatueBlockEntity.Permission.MONSTER_SPAWNS;
        } else if (mob.getType().getCategory() == MobCategory.CREATURE
                || mob.getType().getCategory() == MobCategory.AMBIENT
                || mob.getType().getCategory() == MobCategory.WATER_CREATURE
                || mob.getType().getCategory() == MobCategory.WATER_AMBIENT
                || mob.getType().getCategory() == MobCategory.UNDERGROUND_WATER_CREATURE) {
            permission = ClaimStatueBlockEntity.Permission.ANIMAL_SPAWNS;
        } else {
            // Any category not listed above, such as MISC, falls to NEUTRAL_SPAWNS.
            permission = ClaimStatueBlockEntity.Permission.NEUTRAL_SPAWNS;
        }
        return !claim.isAllowed(permission);
    }

    /**
     * Only endermen are restricted; griefing events from other mobs are left unchanged. Setting
     * canGrief to false stops the enderman from picking up or placing blocks inside a claim that
     * denies ENDERMAN_GRIEFING.
     */
    @SubscribeEvent
    public static void onEndermanGrief(EntityMobGriefingEvent event) {
        if (!(event.getEntity() instanceof net.minecraft.world.entity.monster.EnderMan enderman)) return;
        if (enderman.level().isClientSide()) return;
        ClaimStatueBlockEntity claim = ClaimManager.find(enderman.level(), enderman.blockPosition());
        if (claim == null) return;
        if (!claim.isAllowed(ClaimStatueBlockEntity.Permission.ENDERMAN_GRIEFING)) {
            event.setCanGrief(false);
        }
    }

    /**
     * Filters entities as they enter the world: mobs by their spawn permission, then clovercraft
     * entities by CLOVER_SPAWNS. Canceling keeps the entity out of the level.
     */
    @SubscribeEvent
    public static void onCloverEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        Entity entity = event.getEntity();
        // Entities reloaded with their chunk are skipped, so only new spawns are filtered and
        // existing mobs are not deleted when a claim's settings change.
        if (event.loadedFromDisk()) return;
        if (entity instanceof net.minecraft.world.entity.Mob mob && shouldBlockMobSpawn(mob)) {
            event.setCanceled(true);
            // A mob already removed by the spawn check needs no clovercraft check.
            return;
        }
        net.minecraft.resources.ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        if (id == null || !"clovercraft".equals(id.getNamespace())) return;
        ClaimStatueBlockEntity claim = ClaimManager.find(entity.level(), entity.blockPosition());
        if (claim == null) return;
        if (!claim.isAllowed(ClaimStatueBlockEntity.Permission.CLOVER_SPAWNS)) {
            event.setCanceled(true);
        }
    }

    /**
     * The permission is worked out before the bypass check because it decides which mini-game
     * permission applies: container permissions map to CONTAINERS, everything else, including an
     * unclassified block, maps to INTERACTIONS. Example: right-clicking a furnace gives FURNACES
     * and so CONTAINERS; holding a bucket against a chest gives BUCKETS and so INTERACTIONS.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        Level level = player.level();
        BlockPos pos = event.getPos();
        ClaimStatueBlockEntity claim = ClaimManager.find(level, pos);
        ClaimStatueBlockEntity.Permission permission = permissionFor(level, pos, event.getItemStack());
        EvoClaimApi.MiniGamePermission miniPermission = isContainerPermission(permission)
                ? EvoClaimApi.MiniGamePermission.CONTAINERS
                : EvoClaimApi.MiniGamePermission.INTERACTIONS;
        if (EvoClaimApi.hasProtectionBypass(player)
                || EvoClaimApi.canMiniGameBypass(player, claim, pos, miniPermission)) {
            return;
        }
        if (claim == null) return;
        // A null permission means the block and held item are not protected, so the interaction
        // goes ahead.
        if (permission == null || claim.isAllowed(player, permission)) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        deny(player, claim);
    }

    /**
     * The claim is looked up at the target entity's position, not the player's. Only villagers,
     * item frames and armor stands are protected; interacting with any other entity is allowed
     * inside claims.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        Entity target = event.getTarget();
        ClaimStatueBlockEntity claim = ClaimManager.find(player.level(), target.blockPosition());
        if (EvoClaimApi.hasProtectionBypass(player)
                || EvoClaimApi.canMiniGameBypass(player, claim, target.blockPosition(),
                EvoClaimApi.MiniGamePermission.INTERACTIONS)) {
            return;
        }
        if (claim == null) return;

        ClaimStatueBlockEntity.Permission permission = null;
        if (target instanceof net.minecraft.world.entity.npc.Villager) {
            permission = ClaimStatueBlockEntity.Permission.VILLAGER_TRADING;
        } else if (target instanceof net.minecraft.world.entity.decoration.ItemFrame) {
            permission = ClaimStatueBlockEntity.Permission.ITEM_FRAMES;
        } else if (target instanceof net.minecraft.world.entity.decoration.ArmorStand) {
            permission = ClaimStatueBlockEntity.Permission.ARMOR_STANDS;
        }
        if (permission == null || claim.isAllowed(player, permission)) return;

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        deny(player, claim);
    }

    /**
     * Guards direct melee hits. The mini-game bypass here uses the overload without a position.
     * Only players, item frames and armor stands are protected by claim permission, so hitting
     * other mobs is never canceled here even though DAMAGE is the mini-game permission chosen for
     * them.
     */
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        Player attacker = event.getEntity();
        Entity target = event.getTarget();
        ClaimStatueBlockEntity claim = ClaimManager.find(attacker.level(), target.blockPosition());
        EvoClaimApi.MiniGamePermission miniPermission = target instanceof Player
                ? EvoClaimApi.MiniGamePermission.PVP
                : EvoClaimApi.MiniGamePermission.DAMAGE;
        if (EvoClaimApi.hasProtectionBypass(attacker)
                || EvoClaimApi.canMiniGameBypass(attacker, claim, miniPermission)) {
            return;
        }
        if (claim == null) return;
        ClaimStatueBlockEntity.Permission permission = null;
        if (target instanceof Player) {
            permission = ClaimStatueBlockEntity.Permission.PVP;
        } else if (target instanceof net.minecraft.world.entity.decoration.ItemFrame) {
            permission = ClaimStatueBlockEntity.Permission.ITEM_FRAMES;
        } else if (target instanceof net.minecraft.world.entity.decoration.ArmorStand) {
            permission = ClaimStatueBlockEntity.Permission.ARMOR_STANDS;
        }
        if (permission == null || claim.isAllowed(attacker, permission)) return;
        event.setCanceled(true);
        deny(attacker, claim);
    }

    /**
     * Protects only players, using the claim at the victim's position. Bypass is judged on the
     * attacking player when there is one, otherwise on the victim, so a bypass player's attacks
     * always land and a bypass player gets no claim protection from environmental damage.
     */
    @SubscribeEvent
    public static void onLivingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        ClaimStatueBlockEntity claim = ClaimManager.find(player.level(), player.blockPosition());
        if (claim == null) return;

        Entity miniAttacker = event.getSource().getEntity();
        Player miniPlayer = miniAttacker instanceof Player p ? p : player;
        // Fall damage is let through when either fall-damage mini-game bypass holds for the
        // victim, before any other check.
        if (event.getSource().is(DamageTypes.FALL)
                && (EvoClaimApi.canMiniGameBypass(player, claim, EvoClaimApi.MiniGamePermission.SKYWARS_FALL_DAMAGE)
                || EvoClaimApi.canMiniGameBypass(player, claim, EvoClaimApi.MiniGamePermission.THIMBLE_FALL_DAMAGE))) {
            return;
        }
        EvoClaimApi.MiniGamePermission miniPermission;
        if (miniAttacker instanceof Player) {
            // A direct entity that differs from the attacker means a projectile. Example: an arrow
            // shot by a player has the arrow as direct entity and the player as attacker, so
            // PROJECTILES applies; a sword hit has the player as both, so PVP applies.
            miniPermission = event.getSource().getDirectEntity() != null && event.getSource().getDirectEntity() != miniAttacker
                    ? EvoClaimApi.MiniGamePermission.PROJECTILES
                    : EvoClaimApi.MiniGamePermission.PVP;
        } else {
            miniPermission = EvoClaimApi.MiniGamePermission.DAMAGE;
        }
        if (EvoClaimApi.hasProtectionBypass(miniPlayer)
                || EvoClaimApi.canMiniGameBypass(miniPlayer, claim, miniPermission)) {
            return;
        }

        ClaimStatueBlockEntity.Permission permission = permissionForDamage(event);
        // Damage with no matching permission, such as an unclassified source with no attacker, is
        // never blocked.
        if (permission == null) return;
        if (!claim.isAllowed(player, permission)) {
            event.setCanceled(true);
            // Extinguishes the player after blocking fire or lava damage so they do not stay on
            // fire while inside the claim.
            if (permission == ClaimStatueBlockEntity.Permission.FIRE_DAMAGE
                    || permission == ClaimStatueBlockEntity.Permission.LAVA_DAMAGE) {
                player.clearFire();
            }
        }
    }

    /**
     * When a claim denies HUNGER, the player's food is reset to full after every server tick they
     * stand in it, so hunger never drops there. Running in the Post phase overrides any exhaustion
     * applied during that tick. No bypass check is made.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide) return;
        ClaimStatueBlockEntity claim = ClaimManager.find(player.level(), player.blockPosition());
        if (claim == null || claim.isAllowed(player, ClaimStatueBlockEntity.Permission.HUNGER)) return;
        player.getFoodData().setFoodLevel(20);
        player.getFoodData().setSaturation(20.0F);
        player.getFoodData().setExhaustion(0.0F);
    }

    /**
     * When NATURAL_REGENERATION is denied, every heal event for a non-bypass player in the claim
     * is canceled, not only natural regeneration, unless the player currently has the Regeneration
     * effect.
     */
    @SubscribeEvent
    public static void onHeal(net.neoforged.neoforge.event.entity.living.LivingHealEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (EvoClaimApi.hasProtectionBypass(player)) return;
        ClaimStatueBlockEntity claim = ClaimManager.find(player.level(), player.blockPosition());
        if (claim == null) return;
        if (claim.isAllowed(player, ClaimStatueBlockEntity.Permission.NATURAL_REGENERATION)) return;
        if (player.hasEffect(MobEffects.REGENERATION)) return;
        event.setCanceled(true);
    }

    /**
     * Maps a damage source to the permission that controls it, or null when nothing applies.
     * Damage type keys are checked first; explosions are classified by their source entities; then
     * the legacy message id catches further types; finally the attacker decides.
     */
    private static ClaimStatueBlockEntity.Permission permissionForDamage(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();
        if (source.is(DamageTypes.FALL)) return ClaimStatueBlockEntity.Permission.FALL_DAMAGE;
        if (source.is(DamageTypes.DROWN)) return ClaimStatueBlockEntity.Permission.DROWNING;
        if (source.is(DamageTypes.IN_WALL)) return ClaimStatueBlockEntity.Permission.SUFFOCATION;
        if (source.is(DamageTypes.LAVA)) return ClaimStatueBlockEntity.Permission.LAVA_DAMAGE;
        if (source.is(DamageTypes.IN_FIRE) || source.is(DamageTypes.ON_FIRE)) return ClaimStatueBlockEntity.Permission.FIRE_DAMAGE;
        if (source.is(DamageTypes.CACTUS)) return ClaimStatueBlockEntity.Permission.CACTUS_DAMAGE;
        if (source.is(DamageTypes.HOT_FLOOR)) return ClaimStatueBlockEntity.Permission.MAGMA_DAMAGE;
        if (source.is(DamageTypes.FREEZE)) return ClaimStatueBlockEntity.Permission.FREEZING_DAMAGE;
        if (source.is(DamageTypes.LIGHTNING_BOLT)) return ClaimStatueBlockEntity.Permission.LIGHTNING_DAMAGE;
        if (source.is(DamageTypes.FELL_OUT_OF_WORLD)) return ClaimStatueBlockEntity.Permission.VOID_DAMAGE;
        if (source.is(DamageTypes.EXPLOSION) || source.is(DamageTypes.PLAYER_EXPLOSION)) {
            return classifyExplosion(source.getDirectEntity(), source.getEntity());
        }
        String id = source.getMsgId();
        // A null message id is switched as a string that matches no case, so it reaches the
        // entity-based default instead of throwing.
        return switch (id == null ? "" : id) {
            case "fall" -> ClaimStatueBlockEntity.Permission.FALL_DAMAGE;
            case "drown" -> ClaimStatueBlockEntity.Permission.DROWNING;
            case "inWall" -> ClaimStatueBlockEntity.Permission.SUFFOCATION;
            case "lava" -> ClaimStatueBlockEntity.Permission.LAVA_DAMAGE;
            case "inFire", "onFire" -> ClaimStatueBlockEntity.Permission.FIRE_DAMAGE;
            case "cactus" -> ClaimStatueBlockEntity.Permission.CACTUS_DAMAGE;
            case "hotFloor" -> ClaimStatueBlockEntity.Permission.MAGMA_DAMAGE;
            case "freeze" -> ClaimStatueBlockEntity.Permission.FREEZING_DAMAGE;
            case "lightningBolt" -> ClaimStatueBlockEntity.Permission.LIGHTNING_DAMAGE;
            case "outOfWorld" -> ClaimStatueBlockEntity.Permission.VOID_DAMAGE;
            case "wither", "witherSkull" -> ClaimStatueBlockEntity.Permission.WITHER_DAMAGE;
            case "magic", "indirectMagic", "poison" -> ClaimStatueBlockEntity.Permission.POISON_DAMAGE;
            // Example: a skeleton's arrow has no matching id above, its attacker is a skeleton, so
            // permissionForHostile returns SKELETON_DAMAGE.
            default -> {
                Entity direct = source.getDirectEntity();
                Entity attacker = source.getEntity();
                if (attacker instanceof Player) {
                    // The trident test must precede the arrow test, since a thrown trident is also
                    // an AbstractArrow and would otherwise be treated as a bow shot.
                    if (direct instanceof net.minecraft.world.entity.projectile.ThrownTrident) yield ClaimStatueBlockEntity.Permission.TRIDENTS;
                    if (direct instanceof net.minecraft.world.entity.projectile.AbstractArrow) yield ClaimStatueBlockEntity.Permission.BOWS;
                    // Thrown projectiles such as splash potions and snowballs fall under POTIONS.
                    if (direct instanceof net.minecraft.world.entity.projectile.ThrowableProjectile) yield ClaimStatueBlockEntity.Permission.POTIONS;
                    if (direct instanceof net.minecraft.world.entity.projectile.FireworkRocketEntity) yield ClaimStatueBlockEntity.Permission.CROSSBOWS;
                    yield ClaimStatueBlockEntity.Permission.PVP;
                }
                // Damage from no entity at all returns null and is not blocked.
                if (attacker != null) yield permissionForHostile(attacker);
                yield null;
            }
        };
    }

    /**
     * Groups a non-player attacker by its registry id. Any entity outside the minecraft namespace
     * counts as modded hostile damage. Vanilla entities not listed, including non-hostile
     * attackers such as a wolf, fall to OTHER_VANILLA_HOSTILE_DAMAGE.
     */
    private static ClaimStatueBlockEntity.Permission permissionForHostile(Entity attacker) {
        net.minecraft.resources.ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(attacker.getType());
        if (id == null) return null;
        if (!"minecraft".equals(id.getNamespace())) return ClaimStatueBlockEntity.Permission.MODDED_HOSTILE_DAMAGE;
        return switch (id.getPath()) {
            case "zombie", "zombie_villager", "husk", "zombified_piglin", "giant" -> ClaimStatueBlockEntity.Permission.ZOMBIE_DAMAGE;
            case "skeleton", "stray", "bogged" -> ClaimStatueBlockEntity.Permission.SKELETON_DAMAGE;
            case "spider", "cave_spider" -> ClaimStatueBlockEntity.Permission.SPIDER_DAMAGE;
            case "witch" -> ClaimStatueBlockEntity.Permission.WITCH_DAMAGE;
            case "slime" -> ClaimStatueBlockEntity.Permission.SLIME_DAMAGE;
            case "enderman" -> ClaimStatueBlockEntity.Permission.ENDERMAN_DAMAGE;
            case "pillager", "vindicator", "evoker", "illusioner", "ravager", "vex" -> ClaimStatueBlockEntity.Permission.ILLAGER_DAMAGE;
            case "blaze", "ghast", "magma_cube", "wither_skeleton", "hoglin", "zoglin", "piglin_brute" -> ClaimStatueBlockEntity.Permission.NETHER_HOSTILE_DAMAGE;
            case "guardian", "elder_guardian", "drowned" -> ClaimStatueBlockEntity.Permission.AQUATIC_HOSTILE_DAMAGE;
            case "ender_dragon", "wither", "warden" -> ClaimStatueBlockEntity.Permission.BOSS_DAMAGE;
            default -> ClaimStatueBlockEntity.Permission.OTHER_VANILLA_HOSTILE_DAMAGE;
        };
    }

    /**
     * Explosions still happen, but block positions inside a claim that forbids them are removed
     * from the affected list and stay intact. The permission is classified once per explosion,
     * while bypass and claim checks are made per position. Example: a creeper at a claim border
     * still destroys blocks in open ground, but keeps none of those in a claim that denies
     * EXPLOSION_CREEPERS.
     */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        Level level = event.getLevel();
        Entity source = event.getExplosion().getDirectSourceEntity();
        Entity causing = event.getExplosion().getIndirectSourceEntity();
        ClaimStatueBlockEntity.Permission permission = classifyExplosion(source, causing);
        boolean cloverExplosion = isCloverEntity(source) || isCloverEntity(causing);
        event.getAffectedBlocks().removeIf(pos -> {
            ClaimStatueBlockEntity claim = ClaimManager.find(level, pos);
            if (claim == null) return false;
            // A player who caused the explosion and has a bypass for this particular claim leaves
            // its blocks in the list.
            if (causing instanceof Player player
                    && (EvoClaimApi.hasProtectionBypass(player)
                    || EvoClaimApi.canMiniGameBypass(player, claim, EvoClaimApi.MiniGamePermission.EXPLOSIONS))) {
                return false;
            }
            // Explosions from clovercraft entities are also governed by CLOVER_MAGIC, which is
            // checked before the explosion-type permission.
            if (cloverExplosion && !claim.isAllowed(ClaimStatueBlockEntity.Permission.CLOVER_MAGIC)) return true;
            return !claim.isAllowed(permission);
        });
    }

    /**
     * Returns false for null, since explosions often lack a direct or indirect source entity.
     */
    private static boolean isCloverEntity(Entity entity) {
        if (entity == null) return false;
        net.minecraft.resources.ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return id != null && "clovercraft".equals(id.getNamespace());
    }

    /**
     * Picks the permission for right-clicking a block. The held item is checked first, so a
     * bucket, bone meal or fire starter decides regardless of the block. Mod namespaces come next,
     * then specific container blocks, then any block entity that is a Container, which falls back
     * to CHESTS (for example a dispenser). Returns null for blocks with no rule.
     */
    private static ClaimStatueBlockEntity.Permission permissionFor(Level level, BlockPos pos, ItemStack held) {
        if (held.getItem() instanceof BucketItem) return ClaimStatueBlockEntity.Permission.BUCKETS;
        if (held.getItem() instanceof BoneMealItem) return ClaimStatueBlockEntity.Permission.BONE_MEAL;
        if (held.getItem() instanceof FlintAndSteelItem || held.getItem() instanceof FireChargeItem) {
            return ClaimStatueBlockEntity.Permission.LIGHT_FIRE;
        }

        Block block = level.getBlockState(pos).getBlock();
        BlockEntity blockEntity = level.getBlockEntity(pos);
        net.minecraft.resources.ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(block);
        if (blockId != null && "toms_storage".equals(blockId.getNamespace())) return ClaimStatueBlockEntity.Permission.TOMS_STORAGE;
        if (blockId != null && "waystones".equals(blockId.getNamespace())) return ClaimStatueBlockEntity.Permission.WAYSTONES;
        if (block instanceof ChestBlock) return ClaimStatueBlockEntity.Permission.CHESTS;
        if (block instanceof BarrelBlock) return ClaimStatueBlockEntity.Permission.BARRELS;
        if (block instanceof ShulkerBoxBlock) return ClaimStatueBlockEntity.Permission.SHULKERS;
        if (block instanceof EnderChestBlock) return ClaimStatueBlockEntity.Permission.ENDER_CHESTS;
        if (block instanceof AbstractFurnaceBlock) return ClaimStatueBlockEntity.Permission.FURNACES;
        if (block instanceof HopperBlock) return ClaimStatueBlockEntity.Permission.HOPPERS;
        if (blockEntity instanceof Container) return ClaimStatueBlockEntity.Permission.CHESTS;
        if (block instanceof DoorBlock || block instanceof FenceGateBlock) return ClaimStatueBlockEntity.Permission.DOORS;
        if (block instanceof TrapDoorBlock) return ClaimStatueBlockEntity.Permission.TRAPDOORS;
        if (block instanceof ButtonBlock) return ClaimStatueBlockEntity.Permission.BUTTONS;
        if (block instanceof LeverBlock) return ClaimStatueBlockEntity.Permission.LEVERS;
        if (block instanceof PressurePlateBlock) return ClaimStatueBlockEntity.Permission.PRESSURE_PLATES;
        if (block instanceof BedBlock) return ClaimStatueBlockEntity.Permission.BEDS;
        if (block instanceof CraftingTableBlock) return ClaimStatueBlockEntity.Permission.CRAFTING_TABLES;
        if (block instanceof AnvilBlock) return ClaimStatueBlockEntity.Permission.ANVILS;
        if (block instanceof StonecutterBlock) return ClaimStatueBlockEntity.Permission.STONECUTTERS;
        if (block instanceof GrindstoneBlock) return ClaimStatueBlockEntity.Permission.GRINDSTONES;
        if (isCrop(block)) return ClaimStatueBlockEntity.Permission.CROPS;
        return null;
    }

    /**
     * Lists the permissions that the right-click handler treats as container access for the
     * mini-game CONTAINERS bypass.
     */
    private static boolean isContainerPermission(ClaimStatueBlockEntity.Permission permission) {
        return permission == ClaimStatueBlockEntity.Permission.TOMS_STORAGE
                || permission == ClaimStatueBlockEntity.Permission.CHESTS
                || permission == ClaimStatueBlockEntity.Permission.BARRELS
                || permission == ClaimStatueBlockEntity.Permission.SHULKERS
                || permission == ClaimStatueBlockEntity.Permission.ENDER_CHESTS
                || permission == ClaimStatueBlockEntity.Permission.FURNACES
                || permission == ClaimStatueBlockEntity.Permission.HOPPERS;
    }

    /**
     * Shared by the break, place and right-click checks so all three agree on which blocks count
     * as crops.
     */
    private static boolean isCrop(Block block) {
        return block instanceof CropBlock
                || block instanceof StemBlock
                || block instanceof AttachedStemBlock
                || block instanceof CocoaBlock
                || block instanceof SweetBerryBushBlock
                || block instanceof NetherWartBlock;
    }

    /**
     * Classifies an explosion by either of its source entities, TNT first. Example: TNT lit by a
     * player has a PrimedTnt as direct source and the player as cause, giving EXPLOSION_TNT; a
     * ghast fireball has the ghast as cause, giving EXPLOSION_GHASTS.
     */
    private static ClaimStatueBlockEntity.Permission classifyExplosion(Entity directSource, Entity causingSource) {
        if (directSource instanceof PrimedTnt || directSource instanceof MinecartTNT
                || causingSource instanceof PrimedTnt || causingSource instanceof MinecartTNT) {
            return ClaimStatueBlockEntity.Permission.EXPLOSION_TNT;
        }
        if (directSource instanceof Creeper || causingSource instanceof Creeper) return ClaimStatueBlockEntity.Permission.EXPLOSION_CREEPERS;
        if (directSource instanceof Ghast || causingSource instanceof Ghast) return ClaimStatueBlockEntity.Permission.EXPLOSION_GHASTS;
        if (directSource instanceof EndCrystal || causingSource instanceof EndCrystal) return ClaimStatueBlockEntity.Permission.EXPLOSION_END_CRYSTALS;
        // An explosion with no source entity at all is treated as a bed explosion; any other
        // source falls to EXPLOSION_OTHER.
        if (directSource == null && causingSource == null) return ClaimStatueBlockEntity.Permission.EXPLOSION_BEDS;
        return ClaimStatueBlockEntity.Permission.EXPLOSION_OTHER;
    }

    /**
     * Shows the translated protected message with the claim owner's name, in red, on the action
     * bar rather than in chat.
     */
    private static void deny(Player player, ClaimStatueBlockEntity claim) {
        player.displayClientMessage(Component.translatable("message.evoclaim.protected", claim.getOwnerName())
                .withStyle(ChatFormatting.RED), true);
    }
}
