/*
 * Drives a real server through block, item, entity, damage, hunger, explosion and spawn events
 * around a claim Alice owns at the origin. Each check shows the visitor Bob refused until the
 * matching visitor permission is switched on. setUp runs before each test, so every test starts
 * from a freshly placed claim with Bob standing inside it at (5, 5). allow toggles one visitor
 * permission as Alice. The helpers build entity types from ids, put entities on block centres at
 * height 64 and try block placement, and the assertions read the game's return values and Bob's
 * last chat message.
 */
package fr.lorrilor.evoclaim;

import static net.minecraft.world.InteractionResult.FAIL;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.serialization.MapCodec;

import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity.ClaimRole;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity.Permission;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.EventHooks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProtectionEventsTest extends AliceTest {
    /**
     * Chat text Bob must receive when the claim refuses him; tests compare it with his last
     * message, so a changed wording or owner name breaks them.
     */
    private static final String DENIED = "This area is claimed by Alice.";
    private static final MobCategory MONSTER = MobCategory.MONSTER;
    private static final MobCategory MISC = MobCategory.MISC;
    /**
     * One shared property set for every block built here; the blocks only need to exist and be
     * recognised by their class.
     */
    private static final BlockBehaviour.Properties PROPS = BlockBehaviour.Properties.of();
    private ServerLevel level;
    private ServerPlayer bob;
    /**
     * Recreated before each test, so permissions toggled in one test never carry into the next.
     */
    private ClaimStatueBlockEntity claim;

    @BeforeEach
    void setUp() {
        level = server.overworld();
        claim = TestHost.place(alice, "claim_statue", 0, 0);
        // Bob stands at (5, 5), inside the 32-wide square around the origin, so his actions are
        // judged by this claim unless a test aims outside it.
        bob = TestHost.player("Bob", 0, 5, 5);
    }

    /**
     * Toggles rather than sets, so a second call for the same permission would take the right
     * back; each test therefore allows a permission at most once, acting as the owner.
     */
    private void allow(Permission permission) {
        claim.toggleRolePermission(alice, ClaimRole.VISITOR, permission);
    }

    /**
     * ResourceLocation.parse puts an id without a namespace under minecraft, so "zombie" is
     * vanilla while "othermod:beast" or "clovercraft:spirit" keep their own namespace, which the
     * modded and clovercraft rules below go by.
     */
    private static EntityType<?> type(String id, MobCategory category) {
        return EntityType.of(ResourceLocation.parse(id), category);
    }

    /**
     * Centres the entity on block (x, z) at height 64, the height used for test blocks, and
     * returns it so an entity can be built and placed in one expression.
     */
    private static <T extends Entity> T at(T entity, int x, int z) {
        entity.setPos(x + 0.5D, 64.0D, z + 0.5D);
        return entity;
    }

    private Mob mob(String id, MobCategory category, int x) {
        return at(new Mob(type(id, category), level), x, 0);
    }

    /**
     * Replaces whatever is in the selected hotbar slot; the item stays in hand for every later use
     * in the same test.
     */
    private static void hold(ServerPlayer player, Item item) {
        player.getInventory().setItem(player.getInventory().selected, new ItemStack(item));
    }

    /**
     * Uses a fresh block item on (x, 64, 0) and reports success only if that exact block now
     * stands there, so a cancelled placement reads as false.
     */
    private boolean place(ServerPlayer player, Block block, int x) {
        TestHost.use(player, new ItemStack(new BlockItem(block, new Item.Properties())), new BlockPos(x, 64, 0));
        return level.getBlockState(new BlockPos(x, 64, 0)).is(block);
    }

    /**
     * Stone at x = 2 is refused to Bob both ways, with the refusal reported; the owner and a
     * BUILDER member may build, CROPS opens only crop blocks, and the bypass tag lifts the block
     * checks.
     */
    @Test
    void visitorsMayNotBuildButOwnerBuildersCropRightsAndBypassMay() {
        BlockPos stone = TestHost.setBlock(2, 0, TestHost.STONE);
        assertFalse(bob.gameMode.destroyBlock(stone));
        assertEquals(DENIED, TestHost.lastMessage(bob));
        assertFalse(place(bob, TestHost.STONE, 3));

        assertTrue(alice.gameMode.destroyBlock(stone));
        ServerPlayer carl = TestHost.player("Carl", 0, 6, 6);
        assertTrue(claim.invitePlayer(alice, carl, ClaimRole.BUILDER) && claim.acceptInvitation(carl));
        assertTrue(place(carl, TestHost.STONE, 4));
        assertTrue(carl.gameMode.destroyBlock(new BlockPos(4, 64, 0)));

        // With CROPS granted Bob may plant and break the crop at x = 5, yet stone at x = 6 is
        // still refused, so the permission is judged per block kind.
        Block wheat = new CropBlock(PROPS);
        assertFalse(place(bob, wheat, 5));
        allow(Permission.CROPS);
        assertTrue(place(bob, wheat, 5));
        assertTrue(bob.gameMode.destroyBlock(new BlockPos(5, 64, 0)));
        assertFalse(bob.gameMode.destroyBlock(TestHost.setBlock(6, 0, TestHost.STONE)));

        // The tag works with no role change: the stone Bob was refused a moment ago now breaks.
        bob.addTag("evoclaim_bypass");
        assertTrue(bob.gameMode.destroyBlock(new BlockPos(6, 64, 0)));
        assertTrue(place(bob, TestHost.STONE, 7));
    }

    /**
     * Opening storage, doors and beds, using some held items and touching certain entities each
     * need their own permission, while attacking a hostile mob stays open.
     */
    @Test
    void blocksHeldItemsAndEntitiesAreUsedPerPermission() {
        BlockPos chest = TestHost.setBlock(2, 0, new ChestBlock(PROPS));
        BlockPos door = TestHost.setBlock(3, 0, new DoorBlock(PROPS));
        BlockPos bed = TestHost.setBlock(4, 0, new BedBlock(PROPS));
        BlockPos stone = TestHost.setBlock(5, 0, TestHost.STONE);
        // Another container block falls back to CHESTS.
        BlockPos crate = TestHost.setBlock(6, 0, new BaseEntityBlock(PROPS) {
            protected MapCodec<BaseEntityBlock> codec() {
                return null;
            }

            public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
                return new Crate(pos, state);
            }
        });
        for (BlockPos pos : new BlockPos[] {chest, door, bed, crate}) {
            assertEquals(FAIL, bob.gameMode.useItemOn(pos));
        }
        assertEquals(DENIED, TestHost.lastMessage(bob));
        // Using a plain block is not guarded, so stone gives a non-FAIL result even for a visitor.
        assertNotEquals(FAIL, bob.gameMode.useItemOn(stone));
        allow(Permission.CHESTS);
        assertNotEquals(FAIL, bob.gameMode.useItemOn(chest));
        // The anonymous block at x = 6 is only a container through Crate, yet CHESTS opens it like
        // the chest.
        assertNotEquals(FAIL, bob.gameMode.useItemOn(crate));
        // Doors stay refused because CHESTS opens storage only.
        assertEquals(FAIL, bob.gameMode.useItemOn(door));

        Item.Properties properties = new Item.Properties();
        // Bone meal, flint and steel and a bucket are each refused on stone, a block Bob may
        // otherwise use, so the held item alone decides these.
        for (Item held : new Item[] {new BoneMealItem(properties), new FlintAndSteelItem(properties), new BucketItem(properties)}) {
            hold(bob, held);
            assertEquals(FAIL, bob.gameMode.useItemOn(stone));
        }
        // The held bucket is judged before the allowed chest.
        assertEquals(FAIL, bob.gameMode.useItemOn(chest));

        Entity villager = at(new Villager(type("villager", MISC), level), 2, 2);
        Entity frame = at(new ItemFrame(type("item_frame", MISC), level), 3, 2);
        Entity stand = at(new ArmorStand(type("armor_stand", MISC), level), 4, 2);
        for (Entity target : new Entity[] {villager, frame, stand}) {
            // Villagers, item frames and armor stands are all refused to a plain visitor.
            assertEquals(FAIL, bob.gameMode.interact(target));
        }
        allow(Permission.VILLAGER_TRADING);
        // VILLAGER_TRADING opens only the villager; the frame and stand stay guarded below.
        assertEquals(InteractionResult.SUCCESS, bob.gameMode.interact(villager));

        assertFalse(bob.gameMode.attack(frame));
        assertFalse(bob.gameMode.attack(stand));
        // Clearing first ensures the DENIED message checked below comes from the attack on Alice
        // and not from an earlier refusal.
        bob.getMessages().clear();
        assertFalse(bob.gameMode.attack(alice));
        assertEquals(DENIED, TestHost.lastMessage(bob));
        // A hostile zombie may be attacked with no permission at all.
        assertTrue(bob.gameMode.attack(mob("zombie", MONSTER, 5)));
        allow(Permission.PVP);
        assertTrue(bob.gameMode.attack(alice));
    }

    /** A container block entity that is none of the named storage blocks. */
    static final class Crate extends BlockEntity implements Container {
        /**
         * Builds its own block entity type so the block needs no registered one; the single slot
         * always reads empty, which is enough for the block to count as a container.
         */
        Crate(BlockPos pos, BlockState state) {
            super(BlockEntityType.Builder.of(Crate::new).build(null), pos, state);
        }

        public int getContainerSize() {
            return 1;
        }

        public ItemStack getItem(int slot) {
            return ItemStack.EMPTY;
        }

        public void setItem(int slot, ItemStack stack) {
        }
    }

    /**
     * Bob at full health is spared fire, fall and drowning damage, has hunger refilled and natural
     * healing blocked; each rule opens only through its own permission.
     */
    @Test
    void survivalRulesCancelDamageHungerAndNaturalHeal() {
        bob.setRemainingFireTicks(100);
        assertFalse(bob.hurt(new DamageSource(DamageTypes.ON_FIRE), 2.0F));
        // The fire damage is cancelled and the 100 fire ticks are cleared to 0 as well, so Bob
        // stops burning instead of being spared tick by tick.
        assertEquals(0, bob.getRemainingFireTicks());
        assertFalse(bob.hurt(new DamageSource(DamageTypes.FALL), 2.0F));
        assertFalse(bob.hurt(new DamageSource(DamageTypes.DROWN), 2.0F));
        assertEquals(20.0F, bob.getHealth());
        allow(Permission.FALL_DAMAGE);
        assertTrue(bob.hurt(new DamageSource(DamageTypes.FALL), 2.0F));

        bob.getFoodData().setFoodLevel(5);
        server.tickServer();
        // One tick after food is set to 5 it is back at 20: without HUNGER the claim refills food
        // rather than only stopping its loss.
        assertEquals(20, bob.getFoodData().getFoodLevel());
        allow(Permission.HUNGER);
        bob.getFoodData().setFoodLevel(5);
        server.tickServer();
        // With HUNGER allowed the food level stays 5 through the same tick.
        assertEquals(5, bob.getFoodData().getFoodLevel());

        bob.setHealth(10.0F);
        bob.heal(2.0F);
        // Healing from 10 by 2 is cancelled while Bob has no effect; with REGENERATION active the
        // same call reaches 12, so only natural healing is blocked.
        assertEquals(10.0F, bob.getHealth());
        bob.addEffect(MobEffects.REGENERATION);
        bob.heal(2.0F);
        assertEquals(12.0F, bob.getHealth());
    }

    /**
     * Each assertion pairs a source with the permission that opens it, showing which rule a source
     * falls under: MAGIC counts as poison, a trident is not a bow, and a hostile mob from another
     * namespace is modded.
     */
    @Test
    void damageIsClassifiedByTypeMessageIdProjectileAndAttacker() {
        allow(Permission.WITHER_DAMAGE);
        assertTrue(bob.hurt(new DamageSource(DamageTypes.WITHER), 1.0F));
        // WITHER_DAMAGE does not cover magic damage, which stays refused until POISON_DAMAGE.
        assertFalse(bob.hurt(new DamageSource(DamageTypes.MAGIC), 1.0F));
        allow(Permission.POISON_DAMAGE);
        assertTrue(bob.hurt(new DamageSource(DamageTypes.MAGIC), 1.0F));

        Entity trident = new ThrownTrident(type("trident", MISC), level);
        allow(Permission.BOWS);
        assertTrue(bob.hurt(new DamageSource(DamageTypes.ARROW, new AbstractArrow(type("arrow", MISC), level), alice), 1.0F));
        // An arrow passes with BOWS, but a trident from the same shooter does not; it has its own
        // TRIDENTS permission.
        assertFalse(bob.hurt(new DamageSource(DamageTypes.TRIDENT, trident, alice), 1.0F));
        allow(Permission.TRIDENTS);
        assertTrue(bob.hurt(new DamageSource(DamageTypes.TRIDENT, trident, alice), 1.0F));

        Mob beast = mob("othermod:beast", MONSTER, 6);
        Mob skeleton = mob("skeleton", MONSTER, 6);
        // The beast's id is outside the minecraft namespace, so MODDED_HOSTILE_DAMAGE opens it
        // while the vanilla skeleton stays refused.
        assertFalse(bob.hurt(new DamageSource(DamageTypes.MOB_ATTACK, beast, beast), 1.0F));
        allow(Permission.MODDED_HOSTILE_DAMAGE);
        assertTrue(bob.hurt(new DamageSource(DamageTypes.MOB_ATTACK, beast, beast), 1.0F));
        assertFalse(bob.hurt(new DamageSource(DamageTypes.MOB_ATTACK, skeleton, skeleton), 1.0F));
        // A source matching no rule, with no attacker, is not managed by claims.
        assertTrue(bob.hurt(new DamageSource(DamageTypes.MOB_ATTACK), 1.0F));
    }

    /** A blast at x = 15 over a block inside (14) and one outside (17) the claim: whether the inside one is left. */
    private boolean survives(Entity source, Entity causing) {
        BlockPos inside = TestHost.setBlock(14, 0, TestHost.STONE);
        BlockPos outside = TestHost.setBlock(17, 0, TestHost.STONE);
        // Radius 2 at x = 15 reaches both x = 14 and x = 17; the outside block must always be
        // destroyed, showing that only the claimed block is kept and the blast itself still
        // happens.
        level.explode(source, causing, new BlockPos(15, 64, 0), 2);
        assertTrue(level.getBlockState(outside).isAir());
        return !level.getBlockState(inside).isAir();
    }

    /**
     * Explosions, monster spawns, enderman griefing and clovercraft items and entities are each
     * refused inside the claim until their own permission is allowed.
     */
    @Test
    void blastsSpawnsGriefingAndCloverMagicAreKeptOutOfTheClaim() {
        Creeper creeper = new Creeper(type("creeper", MONSTER), level);
        // A creeper blast leaves the claimed block at x = 14 until EXPLOSION_CREEPERS, then
        // destroys it.
        assertTrue(survives(creeper, null));
        allow(Permission.EXPLOSION_CREEPERS);
        assertFalse(survives(creeper, null));

        assertFalse(level.addFreshEntity(mob("zombie", MONSTER, 2)));
        // The same zombie kind spawns at x = 40, outside the square that ends at x = 15, so the
        // refusal comes from the claim and not from the mob.
        assertTrue(level.addFreshEntity(mob("zombie", MONSTER, 40)));
        allow(Permission.MONSTER_SPAWNS);
        assertTrue(level.addFreshEntity(mob("zombie", MONSTER, 2)));

        assertFalse(EventHooks.canEntityGrief(level, at(new EnderMan(type("enderman", MONSTER), level), 2, 0)));
        allow(Permission.ENDERMAN_GRIEFING);
        assertTrue(EventHooks.canEntityGrief(level, at(new EnderMan(type("enderman", MONSTER), level), 2, 0)));

        ResourceLocation wand = ResourceLocation.fromNamespaceAndPath("clovercraft", "wand");
        // Registers the wand only when the item registry has nothing under that id, so it is never
        // registered twice.
        if (BuiltInRegistries.ITEM.get(wand) == null) {
            BuiltInRegistries.ITEM.register(wand, new Item(new Item.Properties()));
        }
        hold(bob, BuiltInRegistries.ITEM.get(wand));
        // Any item in the clovercraft namespace fails with the claim message, here with no block
        // targeted.
        assertEquals(FAIL, bob.gameMode.useItem());
        assertEquals(DENIED, TestHost.lastMessage(bob));
        // Standing in the claim also forbids casting onto a block outside it.
        assertEquals(FAIL, bob.gameMode.useItemOn(new BlockPos(40, 64, 0)));
        allow(Permission.CLOVER_MAGIC);
        // After CLOVER_MAGIC the claim steps aside and the plain item returns PASS, both in the
        // air and on the outside block.
        assertEquals(InteractionResult.PASS, bob.gameMode.useItem());
        assertEquals(InteractionResult.PASS, bob.gameMode.useItemOn(new BlockPos(40, 64, 0)));

        EntityType<?> spirit = type("clovercraft:spirit", MISC);
        // Entities are judged by namespace too: a plain Entity of type clovercraft:spirit is
        // refused until CLOVER_SPAWNS.
        assertFalse(level.addFreshEntity(at(new Entity(spirit, level), 2, 0)));
        allow(Permission.CLOVER_SPAWNS);
        assertTrue(level.addFreshEntity(at(new Entity(spirit, level), 2, 0)));
    }

    /**
     * Blast permissions are chosen in order: primed TNT before the creeper that caused it, then a
     * blast with no entity as a bed, and anything else as other.
     */
    @Test
    void blastsAreTntBeforeCreeperThenBedsWithoutEntityElseOther() {
        Creeper creeper = new Creeper(type("creeper", MONSTER), level);
        Entity tnt = new PrimedTnt(type("tnt", MISC), level);
        Mob blaze = mob("blaze", MONSTER, 15);
        allow(Permission.EXPLOSION_CREEPERS);
        // With creepers allowed but TNT not, the block survives, so TNT caused by a creeper is
        // judged as TNT.
        assertTrue(survives(tnt, creeper));
        allow(Permission.EXPLOSION_TNT);
        assertFalse(survives(tnt, creeper));

        // A blast with neither source nor cause is judged as a bed explosion.
        assertTrue(survives(null, null));
        allow(Permission.EXPLOSION_BEDS);
        assertFalse(survives(null, null));
        // The blaze is neither TNT nor creeper, so EXPLOSION_BEDS does not cover it and
        // EXPLOSION_OTHER does.
        assertTrue(survives(blaze, null));
        allow(Permission.EXPLOSION_OTHER);
        assertFalse(survives(blaze, null));
        // A clover entity's blast also needs CLOVER_MAGIC.
        assertTrue(survives(new Entity(type("clovercraft:spell", MISC), level), null));
    }

    /**
     * A boss is judged before its MONSTER category, and other mobs by category: CREATURE needs
     * ANIMAL_SPAWNS and the MISC iron golem NEUTRAL_SPAWNS.
     */
    @Test
    void spawnsAreJudgedBossFirstThenByCategory() {
        allow(Permission.MONSTER_SPAWNS);
        Mob wither = at(new WitherBoss(type("wither", MONSTER), level), 2, 0);
        // MONSTER_SPAWNS is already allowed, yet the wither is refused until BOSS_SPAWNS.
        assertFalse(level.addFreshEntity(wither));
        allow(Permission.BOSS_SPAWNS);
        assertTrue(level.addFreshEntity(wither));

        Mob cow = mob("cow", MobCategory.CREATURE, 2);
        assertFalse(level.addFreshEntity(cow));
        allow(Permission.ANIMAL_SPAWNS);
        assertTrue(level.addFreshEntity(cow));
        Mob golem = mob("iron_golem", MISC, 2);
        assertFalse(level.addFreshEntity(golem));
        allow(Permission.NEUTRAL_SPAWNS);
        assertTrue(level.addFreshEntity(golem));
    }
}
