/*
 * Runs the public claim API against a fresh test server. Each test starts with an operator's admin
 * claim at the origin, with Bob and Carl standing inside it. Some tests also add a player claim
 * for Alice at (1000, 1000), far outside the admin area. The tests cover the temporary bypass,
 * mini-game sessions and tags, SkyWars and BuildBattle runs read through the static maps of those
 * managers, and claim lookup by position. Sessions and those maps are static state, so tearDown
 * empties them after every test to keep one test's grants out of the next.
 */
package fr.lorrilor.evoclaim;

import static org.junit.jupiter.api.Assertions.*;

import fr.lorrilor.evoclaim.api.EvoClaimApi;
import fr.lorrilor.evoclaim.api.EvoClaimApi.MiniGamePermission;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;
import fr.lorrilor.evominigames.game.BuildBattleGameManager;
import fr.lorrilor.evominigames.game.SkyWarsGameManager;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ApiTest {
    private ServerPlayer op;
    private ServerPlayer bob;
    private ServerPlayer carl;
    private ClaimStatueBlockEntity admin;

    @BeforeEach
    void setUp() {
        TestHost.start();
        // The second argument is 2 for the operator and 0 for Bob and Carl, and only the operator
        // places the admin statue.
        op = TestHost.player("Op", 2, 0, 0);
        admin = TestHost.place(op, "admin_claim_statue", 0, 0);
        bob = TestHost.player("Bob", 0, 5, 5);
        carl = TestHost.player("Carl", 0, 6, 6);
    }

    @AfterEach
    void tearDown() {
        EvoClaimApi.clearSessions();
        SkyWarsGameManager.PLAYER_ARENA.clear();
        SkyWarsGameManager.RUNS.clear();
        BuildBattleGameManager.PLAYER_ARENA.clear();
        BuildBattleGameManager.RUNS.clear();
    }

    /**
     * Sets stone at (x, z) and reports whether the player could destroy it, so false means a claim
     * refused the break.
     */
    private static boolean breaks(ServerPlayer player, int x, int z) {
        return player.gameMode.destroyBlock(TestHost.setBlock(x, z, TestHost.STONE));
    }

    /**
     * A new player named Alice is created at her own statue, so the claim she places belongs to
     * her and not to the operator.
     */
    private static ClaimStatueBlockEntity aliceClaim() {
        return TestHost.place(TestHost.player("Alice", 0, 1000, 1000), "claim_statue", 1000, 1000);
    }

    @Test
    void temporaryBypassPassesEveryProtectionUntilRemovedOrSessionEnd() {
        aliceClaim();
        bob.teleportTo(1003.5D, 64.0D, 1003.5D);
        carl.teleportTo(1004.5D, 64.0D, 1004.5D);
        BlockPos chest = TestHost.setBlock(1002, 1001, new ChestBlock(BlockBehaviour.Properties.of()));
        // Bob is not one of Alice's members, so her claim refuses the break until the bypass is
        // on.
        assertFalse(breaks(bob, 1002, 1000));

        // While the bypass is on, Bob can break blocks, open the chest, attack Carl, and destroy
        // the stone wall with an explosion he caused.
        EvoClaimApi.setTemporaryBypass(bob.getUUID(), true);
        assertTrue(breaks(bob, 1002, 1000));
        assertNotEquals(InteractionResult.FAIL, bob.gameMode.useItemOn(chest));
        assertTrue(bob.gameMode.attack(carl));
        BlockPos wall = TestHost.setBlock(1010, 1000, TestHost.STONE);
        TestHost.server.overworld().explode(new PrimedTnt(EntityType.of(ResourceLocation.withDefaultNamespace("tnt"), MobCategory.MISC),
                TestHost.server.overworld()), bob, wall, 1);
        assertTrue(TestHost.server.overworld().getBlockState(wall).isAir());

        // Turning the bypass off puts Alice's protection back at once.
        EvoClaimApi.setTemporaryBypass(bob.getUUID(), false);
        assertFalse(breaks(bob, 1002, 1000));
        EvoClaimApi.setTemporaryBypass(bob.getUUID(), true);
        // Ending the session also drops a bypass that is still on, so the chest is refused again.
        EvoClaimApi.endSession(bob.getUUID());
        assertEquals(InteractionResult.FAIL, bob.gameMode.useItemOn(chest));
    }

    @Test
    void sessionsAndTagsGrantOnlyOnAdminClaimsWithThePermissionOn() {
        // The session grants nothing yet, because the admin claim's mini-game integration is still
        // off, and the refusal names the claim's owner.
        EvoClaimApi.beginBuildBattle(bob.getUUID());
        assertFalse(breaks(bob, 2, 0));
        assertEquals("This area is claimed by Serveur.", TestHost.lastMessage(bob));
        admin.toggleMiniGamesIntegration(op);
        assertTrue(breaks(bob, 2, 0));
        // Carl has no session, and Bob's build-battle session does not let him attack Carl.
        assertFalse(breaks(carl, 2, 0));
        assertFalse(bob.gameMode.attack(carl));
        admin.toggleMiniGamePermission(op, MiniGamePermission.BREAK_BLOCKS);
        assertFalse(breaks(bob, 2, 0));
        admin.toggleMiniGamePermission(op, MiniGamePermission.BREAK_BLOCKS);
        // On a player claim the session grants nothing, even with the admin permission on.
        aliceClaim();
        assertFalse(breaks(bob, 1002, 1000));
        // An empty session replaces the earlier one instead of failing.
        EvoClaimApi.beginSession(bob.getUUID(), List.of());
        assertFalse(breaks(bob, 2, 0));

        // The pvp tag grants fighting only, and the all tag grants breaking too.
        carl.addTag("evominigames_pvp");
        assertTrue(carl.gameMode.attack(bob));
        assertFalse(breaks(carl, 2, 0));
        bob.addTag("evominigames_all");
        assertTrue(breaks(bob, 2, 0));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void miniGameRunsGrantThroughTheCompat() {
        admin.toggleMiniGamesIntegration(op);
        // DAMAGE is switched on so that fall damage and attacks inside the admin claim depend on
        // the SkyWars run.
        admin.toggleMiniGamePermission(op, MiniGamePermission.DAMAGE);
        var skyWars = new SkyWarsGameManager.Run();
        skyWars.started = true;
        skyWars.alive.add(bob.getUUID());
        SkyWarsGameManager.PLAYER_ARENA.put(bob.getUUID(), "sky");
        SkyWarsGameManager.RUNS.put("sky", skyWars);
        assertTrue(bob.gameMode.attack(carl));
        assertTrue(bob.hurt(new DamageSource(DamageTypes.FALL), 1.0F));
        // Carl is in no run, so the same fall damage is refused for him.
        assertFalse(carl.hurt(new DamageSource(DamageTypes.FALL), 1.0F));
        // Once Bob is no longer among the alive players, his attacks are refused again.
        skyWars.alive.clear();
        assertFalse(bob.gameMode.attack(carl));

        var build = new BuildBattleGameManager.Run();
        build.phase = BuildBattleGameManager.Phase.BUILDING;
        build.players.add(carl.getUUID());
        // Carl's plot is index 0 and spans (10, 60, 10) to (20, 70, 20), so column (15, 15) lies
        // inside it and (30, 30) lies outside.
        build.plots.add(new BuildBattleGameManager.Plot(new BlockPos(10, 60, 10), new BlockPos(20, 70, 20)));
        build.playerPlots.put(carl.getUUID(), 0);
        BuildBattleGameManager.PLAYER_ARENA.put(carl.getUUID(), "build");
        BuildBattleGameManager.RUNS.put("build", build);
        assertTrue(breaks(carl, 15, 15));
        assertFalse(breaks(carl, 30, 30));
        // A chest just outside the plot still counts as the player's; a door does not.
        BlockPos chest = TestHost.setBlock(21, 15, new ChestBlock(BlockBehaviour.Properties.of()));
        assertNotEquals(InteractionResult.FAIL, carl.gameMode.useItemOn(chest));
        assertEquals(InteractionResult.FAIL, carl.gameMode.useItemOn(TestHost.setBlock(15, 15, new DoorBlock(BlockBehaviour.Properties.of()))));
        // Outside the BUILDING phase, the plot no longer grants breaking.
        build.phase = BuildBattleGameManager.Phase.VOTING;
        assertFalse(breaks(carl, 16, 16));
        // A run of an unexpected shape denies instead of throwing.
        ((Map) BuildBattleGameManager.RUNS).put("build", "broken");
        assertFalse(breaks(carl, 16, 16));
    }

    @Test
    void findClaimAndIsAdminClaimTellTheClaimAtAPosition() {
        var level = TestHost.server.overworld();
        ClaimStatueBlockEntity claim = aliceClaim();
        // X = 255 lies inside the admin claim around the origin, and X = 256 lies outside it.
        assertSame(admin, EvoClaimApi.findClaim(level, new BlockPos(255, 64, -256)));
        assertTrue(EvoClaimApi.isAdminClaim(level, new BlockPos(255, 64, -256)));
        assertFalse(EvoClaimApi.isAdminClaim(level, new BlockPos(256, 64, 0)));
        // A 32x32 claim at 1000 reaches from 1000 - 16 = 984 to 1000 + 15 = 1015, so (1015, 984)
        // is a corner of Alice's claim.
        assertSame(claim, EvoClaimApi.findClaim(level, new BlockPos(1015, 64, 984)));
        assertFalse(EvoClaimApi.isAdminClaim(level, new BlockPos(1015, 64, 984)));
        // An admin claim laid over a player claim comes first.
        ClaimStatueBlockEntity over = TestHost.place(op, "admin_claim_statue", 1000, 1200);
        assertSame(over, EvoClaimApi.findClaim(level, new BlockPos(1015, 64, 984)));
    }
}
