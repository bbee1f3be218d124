package fr.lorrilor.evoclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BoneMealItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.EventHooks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProtectionEventsTest {
    private ServerLevel level;
    private ServerPlayer alice;
    private ServerPlayer bob;
    private ClaimStatueBlockEntity claim;

    @BeforeEach
    void setUp() {
        TestHost.start();
        level = TestHost.server.overworld();
        alice = TestHost.player("Alice", 0, 0, 0);
        claim = TestHost.place(alice, "claim_statue", 0, 0);
        bob = TestHost.player("Bob", 0, 5, 5);
    }

    private void allow(Permission permission) {
        claim.toggleRolePermission(alice, ClaimRole.VISITOR, permission);
    }

    private static <T extends Entity> T at(T entity, int x, int z) {
        entity.setPos(x + 0.5D, 64.0D, z + 0.5D);
        return entity;
    }

    private Mob mob(String id, MobCategory category, int x) {
        return at(new Mob(EntityType.of(ResourceLocation.parse(id), category), level), x, 0);
    }

    private static EntityType<?> type(String path) {
        return EntityType.of(ResourceLocation.withDefaultNamespace(path), MobCategory.MISC);
    }

    private static void hold(ServerPlayer player, Item item) {
        player.getInventory().setItem(player.getInventory().selected, new ItemStack(item));
    }

    private boolean place(ServerPlayer player, Block block, int x) {
        TestHost.use(player, new ItemStack(new BlockItem(block, new Item.Properties())), new BlockPos(x, 64, 0));
        return level.getBlockState(new BlockPos(x, 64, 0)).is(block);
    }

    @Test
    void buildingInAClaimIsForVisitorsRefusedAndForOwnerBuildersCropsRightsAndBypassAllowed() {
        BlockPos stone = TestHost.setBlock(2, 0, TestHost.STONE);
        assertFalse(bob.gameMode.destroyBlock(stone));
        assertTrue(level.getBlockState(stone).is(TestHost.STONE));
        assertEquals("This area is claimed by Alice.", TestHost.lastMessage(bob));
        assertFalse(place(bob, TestHost.STONE, 3));
        assertTrue(level.getBlockState(new BlockPos(3, 64, 0)).isAir());

        assertTrue(alice.gameMode.destroyBlock(stone));
        ServerPlayer carl = TestHost.player("Carl", 0, 6, 6);
        assertTrue(claim.invitePlayer(alice, carl, ClaimRole.BUILDER) && claim.acceptInvitation(carl));
        assertTrue(place(carl, TestHost.STONE, 4));
        assertTrue(carl.gameMode.destroyBlock(new BlockPos(4, 64, 0)));

        Block wheat = new CropBlock(BlockBehaviour.Properties.of());
        assertFalse(place(bob, wheat, 5));
        allow(Permission.CROPS);
        assertTrue(place(bob, wheat, 5));
        assertTrue(bob.gameMode.destroyBlock(new BlockPos(5, 64, 0)));
        assertFalse(bob.gameMode.destroyBlock(TestHost.setBlock(6, 0, TestHost.STONE)));

        bob.addTag("evoclaim_bypass");
        assertTrue(bob.gameMode.destroyBlock(new BlockPos(6, 64, 0)));
        assertTrue(place(bob, TestHost.STONE, 7));
        assertTrue(bob.gameMode.destroyBlock(TestHost.setBlock(40, 0, TestHost.STONE)));
    }

    @Test
    void usingBlocksItemsAndEntitiesFollowsTheirPermissions() {
        BlockPos chest = TestHost.setBlock(2, 0, new ChestBlock(BlockBehaviour.Properties.of()));
        BlockPos door = TestHost.setBlock(3, 0, new DoorBlock(BlockBehaviour.Properties.of()));
        BlockPos bed = TestHost.setBlock(4, 0, new BedBlock(BlockBehaviour.Properties.of()));
        BlockPos stone = TestHost.setBlock(5, 0, TestHost.STONE);
        for (BlockPos pos : new BlockPos[] {chest, door, bed}) {
            assertEquals(InteractionResult.FAIL, bob.gameMode.useItemOn(pos), pos.toString());
        }
        assertEquals("This area is claimed by Alice.", TestHost.lastMessage(bob));
        assertNotEquals(InteractionResult.FAIL, alice.gameMode.useItemOn(chest));
        assertNotEquals(InteractionResult.FAIL, bob.gameMode.useItemOn(stone));
        allow(Permission.CHESTS);
        assertNotEquals(InteractionResult.FAIL, bob.gameMode.useItemOn(chest));
        assertEquals(InteractionResult.FAIL, bob.gameMode.useItemOn(door));

        for (Item held : new Item[] {new BucketItem(new Item.Properties()), new BoneMealItem(new Item.Properties()),
                new FlintAndSteelItem(new Item.Properties())}) {
            hold(bob, held);
            assertEquals(InteractionResult.FAIL, bob.gameMode.useItemOn(stone), held.toString());
        }
        // The held bucket is judged before the (allowed) chest.
        assertEquals(InteractionResult.FAIL, bob.gameMode.useItemOn(chest));

        Entity villager = at(new Villager(type("villager"), level), 2, 2);
        Entity frame = at(new ItemFrame(type("item_frame"), level), 3, 2);
        Entity stand = at(new ArmorStand(type("armor_stand"), level), 4, 2);
        for (Entity target : new Entity[] {villager, frame, stand}) {
            assertEquals(InteractionResult.FAIL, bob.gameMode.interact(target), target.getType().toString());
        }
        assertEquals(InteractionResult.SUCCESS, bob.gameMode.interact(mob("minecraft:cow", MobCategory.CREATURE, 5)));
        allow(Permission.VILLAGER_TRADING);
        assertEquals(InteractionResult.SUCCESS, bob.gameMode.interact(villager));

        assertFalse(bob.gameMode.attack(frame));
        assertFalse(bob.gameMode.attack(stand));
        assertFalse(bob.gameMode.attack(alice));
        assertEquals(20.0F, alice.getHealth());
        assertTrue(bob.gameMode.attack(mob("minecraft:zombie", MobCategory.MONSTER, 5)));
        allow(Permission.PVP);
        assertTrue(bob.gameMode.attack(alice));
        assertEquals(19.0F, alice.getHealth());
    }

    /** A container block entity that is none of the named storage blocks. */
    static final class Crate extends BlockEntity implements Container {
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

    @Test
    void anOtherContainerBlockFallsBackToChests() {
        BlockPos crate = TestHost.setBlock(2, 0, new BaseEntityBlock(BlockBehaviour.Properties.of()) {
            protected MapCodec<BaseEntityBlock> codec() {
                return null;
            }

            public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
                return new Crate(pos, state);
            }
        });
        assertEquals(InteractionResult.FAIL, bob.gameMode.useItemOn(crate));
        allow(Permission.CHESTS);
        assertNotEquals(InteractionResult.FAIL, bob.gameMode.useItemOn(crate));
    }

    @Test
    void survivalRulesCancelDamageHungerAndNaturalHealInTheClaim() {
        bob.setRemainingFireTicks(100);
        assertFalse(bob.hurt(new DamageSource(DamageTypes.ON_FIRE), 2.0F));
        assertEquals(0, bob.getRemainingFireTicks());
        Mob zombie = mob("minecraft:zombie", MobCategory.MONSTER, 6);
        for (DamageSource source : new DamageSource[] {new DamageSource(DamageTypes.FALL), new DamageSource(DamageTypes.DROWN),
                new DamageSource(DamageTypes.MOB_ATTACK, zombie, zombie)}) {
            assertFalse(bob.hurt(source, 2.0F), source.getMsgId());
        }
        assertEquals(20.0F, bob.getHealth());
        allow(Permission.FALL_DAMAGE);
        assertTrue(bob.hurt(new DamageSource(DamageTypes.FALL), 2.0F));
        ServerPlayer outside = TestHost.player("Dan", 0, 40, 0);
        assertTrue(outside.hurt(new DamageSource(DamageTypes.DROWN), 2.0F));

        bob.getFoodData().setFoodLevel(5);
        outside.getFoodData().setFoodLevel(5);
        TestHost.server.tickServer();
        assertEquals(20, bob.getFoodData().getFoodLevel());
        assertEquals(5, outside.getFoodData().getFoodLevel());
        allow(Permission.HUNGER);
        bob.getFoodData().setFoodLevel(5);
        TestHost.server.tickServer();
        assertEquals(5, bob.getFoodData().getFoodLevel());

        bob.setHealth(10.0F);
        bob.heal(2.0F);
        assertEquals(10.0F, bob.getHealth());
        bob.addEffect(MobEffects.REGENERATION);
        bob.heal(2.0F);
        assertEquals(12.0F, bob.getHealth());
    }

    @Test
    void damageIsClassifiedByTypeMessageIdProjectileAndAttacker() {
        allow(Permission.WITHER_DAMAGE);
        assertTrue(bob.hurt(new DamageSource(DamageTypes.WITHER), 1.0F));
        assertFalse(bob.hurt(new DamageSource(DamageTypes.MAGIC), 1.0F));
        allow(Permission.POISON_DAMAGE);
        assertTrue(bob.hurt(new DamageSource(DamageTypes.MAGIC), 1.0F));

        Entity trident = new ThrownTrident(type("trident"), level);
        Entity arrow = new AbstractArrow(type("arrow"), level);
        allow(Permission.BOWS);
        assertTrue(bob.hurt(new DamageSource(DamageTypes.ARROW, arrow, alice), 1.0F));
        assertFalse(bob.hurt(new DamageSource(DamageTypes.TRIDENT, trident, alice), 1.0F));
        allow(Permission.TRIDENTS);
        assertTrue(bob.hurt(new DamageSource(DamageTypes.TRIDENT, trident, alice), 1.0F));

        Mob beast = mob("othermod:beast", MobCategory.MONSTER, 6);
        Mob skeleton = mob("minecraft:skeleton", MobCategory.MONSTER, 6);
        assertFalse(bob.hurt(new DamageSource(DamageTypes.MOB_ATTACK, beast, beast), 1.0F));
        allow(Permission.MODDED_HOSTILE_DAMAGE);
        assertTrue(bob.hurt(new DamageSource(DamageTypes.MOB_ATTACK, beast, beast), 1.0F));
        assertFalse(bob.hurt(new DamageSource(DamageTypes.MOB_ATTACK, skeleton, skeleton), 1.0F));
        // An unknown source with no attacker is not managed by claims.
        assertTrue(bob.hurt(new DamageSource(DamageTypes.MOB_ATTACK), 1.0F));
    }

    /** Blasts at x = 15 with blocks inside (14) and outside (17) the claim; whether the inside block survived. */
    private boolean inClaimBlockSurvives(Entity source, Entity causing) {
        BlockPos inside = TestHost.setBlock(14, 0, TestHost.STONE);
        BlockPos outside = TestHost.setBlock(17, 0, TestHost.STONE);
        level.explode(source, causing, new BlockPos(15, 64, 0), 2);
        assertTrue(level.getBlockState(outside).isAir());
        return !level.getBlockState(inside).isAir();
    }

    @Test
    void worldIsProtectedFromBlastsSpawnsGriefingAndCloverMagic() {
        Creeper creeper = new Creeper(EntityType.of(ResourceLocation.withDefaultNamespace("creeper"), MobCategory.MONSTER), level);
        assertTrue(inClaimBlockSurvives(creeper, null));
        allow(Permission.EXPLOSION_CREEPERS);
        assertFalse(inClaimBlockSurvives(creeper, null));

        assertFalse(level.addFreshEntity(mob("minecraft:zombie", MobCategory.MONSTER, 2)));
        assertTrue(level.addFreshEntity(mob("minecraft:zombie", MobCategory.MONSTER, 40)));
        allow(Permission.MONSTER_SPAWNS);
        assertTrue(level.addFreshEntity(mob("minecraft:zombie", MobCategory.MONSTER, 2)));

        EntityType<?> endermanType = EntityType.of(ResourceLocation.withDefaultNamespace("enderman"), MobCategory.MONSTER);
        assertFalse(EventHooks.canEntityGrief(level, at(new EnderMan(endermanType, level), 2, 0)));
        assertTrue(EventHooks.canEntityGrief(level, at(new EnderMan(endermanType, level), 40, 0)));
        allow(Permission.ENDERMAN_GRIEFING);
        assertTrue(EventHooks.canEntityGrief(level, at(new EnderMan(endermanType, level), 2, 0)));

        ResourceLocation wandId = ResourceLocation.fromNamespaceAndPath("clovercraft", "wand");
        if (BuiltInRegistries.ITEM.get(wandId) == null) {
            BuiltInRegistries.ITEM.register(wandId, new Item(new Item.Properties()));
        }
        hold(bob, BuiltInRegistries.ITEM.get(wandId));
        assertEquals(InteractionResult.FAIL, bob.gameMode.useItem());
        assertEquals("This area is claimed by Alice.", TestHost.lastMessage(bob));
        // Standing in the claim also forbids casting onto a block outside it.
        assertEquals(InteractionResult.FAIL, bob.gameMode.useItemOn(new BlockPos(40, 64, 0)));
        allow(Permission.CLOVER_MAGIC);
        assertEquals(InteractionResult.PASS, bob.gameMode.useItem());
        assertEquals(InteractionResult.PASS, bob.gameMode.useItemOn(new BlockPos(40, 64, 0)));

        EntityType<?> spirit = EntityType.of(ResourceLocation.fromNamespaceAndPath("clovercraft", "spirit"), MobCategory.MISC);
        assertFalse(level.addFreshEntity(at(new Entity(spirit, level), 2, 0)));
        assertTrue(level.addFreshEntity(at(new Entity(spirit, level), 40, 0)));
        allow(Permission.CLOVER_SPAWNS);
        assertTrue(level.addFreshEntity(at(new Entity(spirit, level), 2, 0)));
    }

    @Test
    void explosionsAreClassifiedTntFirstThenCreeperBedsOrOther() {
        Creeper creeper = new Creeper(EntityType.of(ResourceLocation.withDefaultNamespace("creeper"), MobCategory.MONSTER), level);
        Entity tnt = new PrimedTnt(type("tnt"), level);
        Mob blaze = mob("minecraft:blaze", MobCategory.MONSTER, 15);
        allow(Permission.EXPLOSION_CREEPERS);
        assertTrue(inClaimBlockSurvives(tnt, creeper));
        allow(Permission.EXPLOSION_TNT);
        assertFalse(inClaimBlockSurvives(tnt, creeper));

        assertTrue(inClaimBlockSurvives(null, null));
        allow(Permission.EXPLOSION_BEDS);
        assertFalse(inClaimBlockSurvives(null, null));
        assertTrue(inClaimBlockSurvives(blaze, null));
        allow(Permission.EXPLOSION_OTHER);
        assertFalse(inClaimBlockSurvives(blaze, null));
        // A clover entity's blast also needs CLOVER_MAGIC.
        Entity spell = new Entity(EntityType.of(ResourceLocation.fromNamespaceAndPath("clovercraft", "spell"), MobCategory.MISC), level);
        assertTrue(inClaimBlockSurvives(spell, null));
    }

    @Test
    void spawnsAreJudgedBossFirstThenByCategory() {
        allow(Permission.MONSTER_SPAWNS);
        Mob wither = at(new WitherBoss(EntityType.of(ResourceLocation.withDefaultNamespace("wither"), MobCategory.MONSTER), level), 2, 0);
        assertFalse(level.addFreshEntity(wither));
        allow(Permission.BOSS_SPAWNS);
        assertTrue(level.addFreshEntity(wither));

        Mob[] animals = {mob("minecraft:cow", MobCategory.CREATURE, 2), mob("minecraft:bat", MobCategory.AMBIENT, 2),
                mob("minecraft:squid", MobCategory.WATER_CREATURE, 2)};
        Mob golem = mob("minecraft:iron_golem", MobCategory.MISC, 2);
        for (Mob animal : animals) {
            assertFalse(level.addFreshEntity(animal), animal.getType().toString());
        }
        allow(Permission.ANIMAL_SPAWNS);
        for (Mob animal : animals) {
            assertTrue(level.addFreshEntity(animal), animal.getType().toString());
        }
        assertFalse(level.addFreshEntity(golem));
        allow(Permission.NEUTRAL_SPAWNS);
        assertTrue(level.addFreshEntity(golem));
    }
}
