/*
 * Drives claim statues through the server as players would: placing ordinary and admin statues,
 * greeting and pushing out players on the statue tick, upgrading through the statue menu,
 * recovering the statue, drawing boundaries and using the admin wand. Each test places its own
 * statues with TestHost and advances time with server.tickServer. Timed steps are checked one tick
 * before they complete and again on the tick they do. Results are read from block states,
 * inventories, ClaimManager and ClaimMapSavedData lookups, and the translated text of a player's
 * last message.
 */
package fr.lorrilor.evoclaim;

import static fr.lorrilor.evoclaim.TestHost.lastMessage;
import static fr.lorrilor.evoclaim.TestHost.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorrilor.evoclaim.claim.ClaimManager;
import fr.lorrilor.evoclaim.claim.map.ClaimMapSavedData;
import fr.lorrilor.evoclaim.menu.ClaimStatueMenu;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity.AccessMode;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity.ClaimTier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class StatueTest extends AliceTest {
    @Test
    void placingAStatueClaimsTheAreaAroundIt() {
        ClaimStatueBlockEntity statue = TestHost.place(alice, "claim_statue", 0, 0);
        assertEquals(alice.getUUID(), statue.getOwnerUuid());
        assertEquals(ClaimTier.BRONZE, statue.getTier());
        assertEquals(32, statue.getClaimSize());
        // A bronze claim 32 wide at the origin spans -16 to 15, so x = -16 at any height is inside
        // and x = 16 is outside.
        assertEquals(statue, ClaimManager.find(server.overworld(), new BlockPos(-16, 70, 15)));
        assertNull(ClaimManager.find(server.overworld(), new BlockPos(16, 64, 0)));
        // The creation message carries the width twice, 32 by 32.
        assertEquals(text("message.evoclaim.created", 32, 32), lastMessage(alice));

        // A statue whose square would share the edge column x = 15 is refused and given back.
        ServerPlayer bob = TestHost.player("Bob", 0, 40, 0);
        // At x = 31 the square would span 15 to 46, sharing column 15 with Alice's claim.
        assertNull(TestHost.place(bob, "claim_statue", 31, 0));
        assertTrue(server.overworld().getBlockState(new BlockPos(31, 64, 0)).isAir());
        assertEquals(1, bob.getInventory().countItem(TestHost.item("claim_statue")));
        assertEquals(text("message.evoclaim.claim_overlap"), lastMessage(bob));
        // Inside Alice's claim her protection cancels the placement too; Bob still holds one statue.
        assertNull(TestHost.place(bob, "claim_statue", 10, 0));
        assertEquals(1, bob.getInventory().countItem(TestHost.item("claim_statue")));
        // At x = 32 the square starts at 16, one past Alice's edge, so it is accepted.
        assertNotNull(TestHost.place(bob, "claim_statue", 32, 0));
    }

    @Test
    void onlyOperatorsPlaceAdminStatues() {
        ServerPlayer op = TestHost.player("Op", 2, 500, 500);
        ClaimStatueBlockEntity admin = TestHost.place(op, "admin_claim_statue", 500, 500);
        assertTrue(admin.isAdminClaim());
        assertEquals(512, admin.getClaimSize());
        // Admin claims are 512 wide and carry the literal owner name "Serveur" instead of the
        // placing player's.
        assertEquals("Serveur", admin.getOwnerName());

        // Alice is refused; the block stays air and the item is returned.
        assertNull(TestHost.place(alice, "admin_claim_statue", 2000, 0));
        assertTrue(server.overworld().getBlockState(new BlockPos(2000, 64, 0)).isAir());
        assertEquals(1, alice.getInventory().countItem(TestHost.item("admin_claim_statue")));
        assertEquals(text("message.evoclaim.admin_only"), lastMessage(alice));
    }

    @Test
    void playersAreGreetedAndRefusedEntryOnTheStatueTick() {
        ClaimStatueBlockEntity statue = TestHost.place(alice, "claim_statue", 0, 0);
        ServerPlayer bob = TestHost.player("Bob", 0, 40, 0);
        // One tick with Bob at x = 40 records where he last stood outside the claim.
        server.tickServer();
        bob.teleportTo(5.5D, 64.0D, 5.5D);
        // Twenty ticks give the statue time to notice him and send the greeting with the claim
        // name.
        server.tickServer(20);
        assertEquals(text("message.evoclaim.enter_claim", "Claim de Alice"), lastMessage(bob));
        bob.teleportTo(40.5D, 64.0D, 0.5D);
        server.tickServer(20);
        assertEquals(text("message.evoclaim.leave_claim", "Claim de Alice"), lastMessage(bob));

        // Banned, Bob is sent back to where he last stood outside.
        statue.banMember(alice, bob.getUUID(), "Bob");
        bob.teleportTo(5.5D, 64.0D, 5.5D);
        server.tickServer(20);
        // He goes back to (40, 64, 0), recorded before he teleported in.
        assertEquals(new BlockPos(40, 64, 0), bob.blockPosition());
        assertEquals(text("message.evoclaim.entry_denied"), lastMessage(bob));

        // Members only: a visitor who never stood outside goes to the nearest edge.
        statue.cycleAccessMode(alice);
        assertEquals(AccessMode.MEMBERS, statue.getAccessMode());
        ServerPlayer newcomer = TestHost.player("Newcomer", 0, 13, 2);
        server.tickServer(20);
        // From x = 13 the nearest edge is x = 16, three blocks away and the first column outside
        // the claim; z stays 2.
        assertEquals(new BlockPos(16, 64, 2), newcomer.blockPosition());
        // Alice, the owner, is left where she stands.
        assertEquals(new BlockPos(0, 64, 0), alice.blockPosition());

        // Through a portal into a claim that refuses him, Bob goes to its nearest edge, not to the
        // place he last stood outside in the overworld.
        ServerLevel nether = server.addLevel(Level.NETHER);
        ServerPlayer carl = TestHost.player("Carl", 0, 0, 0);
        carl.teleportTo(nether, 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        BlockPos netherStatue = new BlockPos(0, 64, 0);
        TestHost.use(carl, new ItemStack(TestHost.item("claim_statue")), netherStatue);
        ((ClaimStatueBlockEntity) nether.getBlockEntity(netherStatue)).banMember(carl, bob.getUUID(), "Bob");
        bob.teleportTo(nether, 12.5D, 64.0D, 3.5D, 0.0F, 0.0F);
        server.tickServer(20);
        // From (12, 3) in the nether Bob goes to (16, 64, 3), that claim's nearest edge, rather
        // than to (40, 0) in the overworld.
        assertEquals(new BlockPos(16, 64, 3), bob.blockPosition());
    }

    @Test
    void upgradeMenuTakesSixtyFourBlocksOfTheNextTier() {
        ClaimStatueBlockEntity statue = TestHost.place(alice, "claim_statue", 0, 0);
        alice.gameMode.useItemOn(statue.getBlockPos());
        alice.containerMenu.clickMenuButton(alice, ClaimStatueMenu.BUTTON_OPEN_UPGRADE);
        var slot = alice.containerMenu.getSlot(0);

        // Gold is the wrong tier for a bronze statue: the button leaves all 64 blocks in the slot
        // and asks for iron.
        slot.set(new ItemStack(Items.GOLD_BLOCK, 64));
        alice.containerMenu.clickMenuButton(alice, 0);
        assertEquals(64, slot.getItem().getCount());
        assertEquals(text("message.evoclaim.upgrade_need_iron"), lastMessage(alice));

        // Sixty-four iron blocks are taken at once, but the new tier lands only on the 40th tick.
        slot.set(new ItemStack(Items.IRON_BLOCK, 64));
        alice.containerMenu.clickMenuButton(alice, 0);
        assertTrue(slot.getItem().isEmpty());
        server.tickServer(39);
        assertEquals(ClaimTier.BRONZE, statue.getTier());
        server.tickServer();
        assertEquals(ClaimTier.IRON, statue.getTier());
        assertEquals(64, statue.getClaimSize());
        // An iron claim is 64 wide, so it now spans -32 to 31 and (31, -32) is its corner.
        assertEquals(statue, ClaimManager.find(server.overworld(), new BlockPos(31, 64, -32)));

        // Closing the menu gives back what is left in the slot.
        slot.set(new ItemStack(Items.GOLD_BLOCK, 10));
        alice.closeContainer();
        assertEquals(10, alice.getInventory().countItem(Items.GOLD_BLOCK));

        // With slot 8 selected and sneaking, using the statue only points Alice to the upgrade
        // menu.
        alice.getInventory().selected = 8;
        alice.setShiftKeyDown(true);
        alice.gameMode.useItemOn(statue.getBlockPos());
        assertEquals(text("message.evoclaim.use_upgrade_menu"), lastMessage(alice));
    }

    @Test
    void upgradesStopAtOverlapsAndAtNetherite() {
        ClaimStatueBlockEntity statue = TestHost.place(alice, "claim_statue", 0, 0);
        TestHost.place(TestHost.player("Bob", 0, 40, 0), "claim_statue", 40, 0);
        // Bob's statue at x = 40 covers 24 to 55, and the iron square -32 to 31 would reach it, so
        // the upgrade is refused.
        assertFalse(statue.startUpgradeFromOffering(alice, new ItemStack(Items.IRON_BLOCK, 64)));
        assertEquals(text("message.evoclaim.upgrade_overlap"), lastMessage(alice));

        ClaimStatueBlockEntity far = TestHost.place(alice, "claim_statue", 5000, 0);
        CompoundTag saved = far.saveWithoutMetadata(null);
        // Writes the tier into the saved data and loads it back, reaching netherite without going
        // through upgrades.
        saved.putString("Tier", "netherite");
        far.loadWithComponents(saved, null);
        // A netherite claim is 350 wide, and no tier follows it.
        assertEquals(350, far.getClaimSize());
        assertFalse(far.startUpgradeFromOffering(alice, new ItemStack(Items.NETHERITE_BLOCK, 64)));
        assertEquals(text("message.evoclaim.max_tier"), lastMessage(alice));

        // A claim that appears during the upgrade stops it half-way; the blocks are spent.
        ClaimStatueBlockEntity near = TestHost.place(alice, "claim_statue", -5000, 0);
        ItemStack offered = new ItemStack(Items.IRON_BLOCK, 64);
        // The start succeeds because Carol's claim does not exist yet.
        assertTrue(near.startUpgradeFromOffering(alice, offered));
        // Carol's claim at -4960 spans -4976 to -4945; it misses the bronze square -5016 to -4985
        // but meets the iron one, -5032 to -4969.
        TestHost.place(TestHost.player("Carol", 0, -4940, 0), "claim_statue", -4960, 0);
        server.tickServer(80);
        // After the full 80 ticks the statue is still bronze and the 64 iron blocks are gone.
        assertEquals(ClaimTier.BRONZE, near.getTier());
        assertTrue(offered.isEmpty());
    }

    @Test
    void recoveringTheStatueGivesItBackAndForgetsTheClaim() throws Exception {
        ClaimStatueBlockEntity statue = TestHost.place(alice, "claim_statue", 0, 0);
        ServerPlayer bob = TestHost.player("Bob", 0, 3, 3);
        // The command returns 0 for Bob, who does not own the statue.
        assertEquals(0, server.getCommands().performPrefixedCommand(bob.createCommandSourceStack(), "/evoclaim recover 0 64 0"));
        assertEquals(text("message.evoclaim.owner_only"), lastMessage(bob));

        alice.gameMode.useItemOn(statue.getBlockPos());
        // The recover button closes the statue menu at once, but the statue stays for 39 ticks and
        // goes on the 40th.
        alice.containerMenu.clickMenuButton(alice, ClaimStatueMenu.BUTTON_RECOVER);
        assertEquals(alice.inventoryMenu, alice.containerMenu);
        server.tickServer(39);
        assertFalse(server.overworld().getBlockState(statue.getBlockPos()).isAir());
        server.tickServer();
        assertTrue(server.overworld().getBlockState(statue.getBlockPos()).isAir());
        assertEquals(1, alice.getInventory().countItem(TestHost.item("claim_statue")));
        assertEquals(text("message.evoclaim.recovered"), lastMessage(alice));
        assertNull(ClaimManager.find(server.overworld(), statue.getBlockPos()));
        assertTrue(ClaimMapSavedData.get(server).all().isEmpty());
        // Recovery also deletes the owner's per-player file under the world's config folder.
        assertFalse(java.nio.file.Files.exists(TestHost.gameDir.resolve("config/evoclaim/worlds/test_world/players/" + alice.getUUID() + ".json")));

        TestHost.place(alice, "claim_statue", 0, 0);
        // The command returns 1 for the owner and removes the statue on the same 40-tick delay as
        // the button.
        assertEquals(1, server.getCommands().performPrefixedCommand(alice.createCommandSourceStack(), "/evoclaim recover 0 64 0"));
        server.tickServer(40);
        assertNull(ClaimManager.find(server.overworld(), statue.getBlockPos()));
    }

    @Test
    void boundariesAreDrawnForTheirViewerUntilTheSecondPress() {
        ClaimStatueBlockEntity statue = TestHost.place(alice, "claim_statue", 0, 0);
        ServerLevel level = server.overworld();
        alice.gameMode.useItemOn(statue.getBlockPos());
        alice.containerMenu.clickMenuButton(alice, ClaimStatueMenu.BUTTON_BOUNDARIES);
        server.tickServer(10);
        // Ten ticks after the first press the outline has been sent only to Alice, as end rod
        // particles.
        assertEquals(62, level.getSentParticles().size());
        // The lines run along x or z = ±15.5, the centres of the outermost columns -16 and 15.
        assertTrue(level.getSentParticles().stream().allMatch(p -> p.viewer() == alice && p.type() == ParticleTypes.END_ROD
                && (p.x() == -15.5D || p.x() == 15.5D || p.z() == -15.5D || p.z() == 15.5D)));

        // A second press stops the drawing; sent particles are cleared so the 20 ticks after it
        // are checked alone.
        alice.containerMenu.clickMenuButton(alice, ClaimStatueMenu.BUTTON_BOUNDARIES);
        level.getSentParticles().clear();
        server.tickServer(20);
        assertTrue(level.getSentParticles().isEmpty());
        assertEquals(text("message.evoclaim.boundaries_off"), lastMessage(alice));
    }

    @Test
    void theAdminWandShowsOrDeletesClaimsForLevelFourOnly() {
        ClaimStatueBlockEntity statue = TestHost.place(alice, "claim_statue", 0, 0);
        ServerPlayer admin = TestHost.player("Admin", 4, 5, 5);
        ServerPlayer op = TestHost.player("Op", 2, 5, 5);
        ItemStack wand = new ItemStack(TestHost.item("admin_claim_wand"));

        // The player Op is refused; Admin gets claim info naming the owner, and a block at x =
        // 500, in no claim, gets no_claim.
        TestHost.use(op, wand, new BlockPos(5, 63, 5));
        assertEquals(text("message.evoclaim.admin_wand.denied"), lastMessage(op));
        TestHost.use(admin, wand, new BlockPos(5, 63, 5));
        assertTrue(TestHost.messages(admin).contains(text("message.evoclaim.admin_wand.info.owner", "Alice")));
        TestHost.use(admin, wand, new BlockPos(500, 63, 5));
        assertEquals(text("message.evoclaim.admin_wand.no_claim"), lastMessage(admin));

        admin.setShiftKeyDown(true);
        // Sneaking turns the wand to deletion: the statue block, the claim lookup and the saved
        // map entry all go.
        TestHost.use(admin, wand, new BlockPos(5, 63, 5));
        assertEquals(text("message.evoclaim.admin_wand.removed", "Claim de Alice"), lastMessage(admin));
        assertTrue(server.overworld().getBlockState(statue.getBlockPos()).isAir());
        assertNull(ClaimManager.find(server.overworld(), new BlockPos(5, 63, 5)));
        assertTrue(ClaimMapSavedData.get(server).all().isEmpty());
    }
}
