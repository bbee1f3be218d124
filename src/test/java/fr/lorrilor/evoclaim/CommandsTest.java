/*
 * Drives the /evoclaim commands through the server's own command dispatcher as a given player.
 * Each check looks at the integer the command returns and at the claim state it leaves behind.
 * Throughout, 1 is read as success and 0 as refusal. The statue, Alice, Bob and server come from
 * AliceClaimTest. Expiry cases are forced by saving the statue to NBT, editing a stored deadline
 * and loading the tag back, so no real waiting is needed. The bypass case restarts the server to
 * check that the bypass list outlives it.
 */
package fr.lorrilor.evoclaim;

import static fr.lorrilor.evoclaim.TestHost.lastMessage;
import static fr.lorrilor.evoclaim.TestHost.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorrilor.evoclaim.claim.map.ClaimMapSavedData;
import fr.lorrilor.evoclaim.menu.ClaimStatueMenu;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity.ClaimRole;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class CommandsTest extends AliceClaimTest {
    /**
     * Runs the command with the player's own command source, so that player's name and permission
     * level decide the outcome; the returned count is what every assertion compares to 1 or 0.
     */
    private int run(ServerPlayer player, String command) {
        return server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    @Test
    void invitationsAreAcceptedOrDeclinedByCommand() {
        // Alice must open the statue menu first, because clickMenuButton goes to her current
        // container menu; INVITE_OFFSET with no added index picks the first invite slot, which the
        // next assertion shows is Bob.
        alice.gameMode.useItemOn(statue.getBlockPos());
        alice.containerMenu.clickMenuButton(alice, ClaimStatueMenu.INVITE_OFFSET);
        assertEquals(text("message.evoclaim.invited", "Alice", text("role.evoclaim.member")), TestHost.messages(bob).get(0));
        // The second message to Bob holds the clickable actions: sibling 0 runs accept and sibling
        // 2 runs decline, both aimed at the statue's coordinates, while sibling 1 is not checked.
        Component actions = bob.getMessages().get(1);
        assertEquals(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/evoclaim accept 0 64 0"), actions.getSiblings().get(0).getStyle().getClickEvent());
        assertEquals(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/evoclaim decline 0 64 0"), actions.getSiblings().get(2).getStyle().getClickEvent());

        // Acceptance returns 1 and gives Bob the MEMBER role he was invited with; repeating the
        // same accept returns 0.
        assertEquals(1, run(bob, "/evoclaim accept 0 64 0"));
        assertEquals(ClaimRole.MEMBER, statue.getRole(bob.getUUID()));
        assertEquals(0, run(bob, "/evoclaim accept 0 64 0"));

        ServerPlayer carol = TestHost.player("Carol", 0, 4, 4);
        statue.invitePlayer(alice, carol, ClaimRole.MEMBER);
        // Declining returns 1 and leaves nothing to accept afterwards, so Carol's later accept is
        // refused and she stays VISITOR, the role reported for a non-member.
        assertEquals(1, run(carol, "/evoclaim decline 0 64 0"));
        assertEquals(0, run(carol, "/evoclaim accept 0 64 0"));
        assertEquals(ClaimRole.VISITOR, statue.getRole(carol.getUUID()));

        // An invitation whose expiry has passed is refused and dropped.
        statue.invitePlayer(alice, carol, ClaimRole.BUILDER);
        // The Expires value is edited inside the saved tag at Invitations/<uuid>, and it only
        // reaches the statue once loadWithComponents reads that tag back.
        CompoundTag tag = statue.saveWithoutMetadata(null);
        tag.getCompound("Invitations").getCompound(carol.getUUID().toString()).putLong("Expires", 1_000_000_000_000L);
        statue.loadWithComponents(tag, null);
        assertEquals(0, run(carol, "/evoclaim accept 0 64 0"));
        assertTrue(statue.getInvitations().isEmpty());
        assertEquals(ClaimRole.VISITOR, statue.getRole(carol.getUUID()));
    }

    @Test
    void ownershipIsTransferredOnAcceptance() {
        // Only the owner may start a transfer: Bob's request is refused, while Alice's succeeds
        // and sends Bob a message that contains the matching accept command.
        assertEquals(0, run(bob, "/evoclaim transfer request 0 64 0 Alice"));
        assertEquals(1, run(alice, "/evoclaim transfer request 0 64 0 Bob"));
        assertTrue(lastMessage(bob).contains("/evoclaim transfer accept 0 64 0"));
        // After acceptance Bob owns the claim and Alice stays on as ADMIN instead of losing
        // access; a second accept returns 0 because nothing is pending any more.
        assertEquals(1, run(bob, "/evoclaim transfer accept 0 64 0"));
        assertEquals(bob.getUUID(), statue.getOwnerUuid());
        assertEquals(ClaimRole.ADMIN, statue.getRole(alice.getUUID()));
        assertEquals(0, run(bob, "/evoclaim transfer accept 0 64 0"));

        // From the menu, id 14000 offers the claim to the first other online player by name.
        bob.gameMode.useItemOn(statue.getBlockPos());
        // TRANSFER_OFFSET with no added index targets the first other online player, and the saved
        // tag records Alice as the pending target in PendingTransferUuid.
        bob.containerMenu.clickMenuButton(bob, ClaimStatueMenu.TRANSFER_OFFSET);
        CompoundTag tag = statue.saveWithoutMetadata(null);
        assertEquals(alice.getUUID(), tag.getUUID("PendingTransferUuid"));
        // Lowering PendingTransferUntil to 1 and reloading makes the pending request stale, so
        // Alice's accept is refused.
        tag.putLong("PendingTransferUntil", 1L);
        statue.loadWithComponents(tag, null);
        assertEquals(0, run(alice, "/evoclaim transfer accept 0 64 0"));

        // A statue placed as admin_claim_statue cannot be handed over: even the operator who
        // placed it gets 0 from the transfer request.
        ServerPlayer op = TestHost.player("Op", 2, 900, 900);
        TestHost.place(op, "admin_claim_statue", 900, 900);
        assertEquals(0, run(op, "/evoclaim transfer request 900 64 900 Bob"));
    }

    @Test
    void bypassIsForLevelFourAndSurvivesARestart() throws Exception {
        // The permission level given to TestHost.player decides access, and only the level-4 Admin
        // may toggle bypass; Op at level 2 is refused below.
        ServerPlayer admin = TestHost.player("Admin", 4, 50, 50);
        ServerPlayer op = TestHost.player("Op", 2, 50, 50);
        // The stone at 2,2 is one Bob is denied while bypass is off, as the first destroyBlock
        // check shows.
        var stone = TestHost.setBlock(2, 2, TestHost.STONE);
        assertEquals(0, run(op, "/evoclaim bypass Bob on"));
        assertFalse(bob.gameMode.destroyBlock(stone));

        assertEquals(1, run(admin, "/evoclaim bypass Bob on"));
        // Bypass is kept as the evoclaim_bypass tag on the target player, the same tag that
        // MenuTest adds directly.
        assertTrue(bob.getTags().contains("evoclaim_bypass"));
        assertEquals(1, run(admin, "/evoclaim bypass Bob status"));
        assertEquals(1, run(admin, "/evoclaim bypass list"));
        assertTrue(lastMessage(admin).contains("Bob (" + bob.getUUID() + ")"));
        // With the tag set, the protection that refused Bob's break now allows it.
        assertTrue(bob.gameMode.destroyBlock(stone));

        assertEquals(1, run(admin, "/evoclaim bypass Bob off"));
        assertFalse(bob.getTags().contains("evoclaim_bypass"));
        // status returns 1 while bypass is on and 0 once it is off, so it works as a query.
        assertEquals(0, run(admin, "/evoclaim bypass Bob status"));
        // The stone is set again because Bob's successful break removed the first one.
        assertFalse(bob.gameMode.destroyBlock(TestHost.setBlock(2, 2, TestHost.STONE)));

        run(admin, "/evoclaim bypass Bob on");
        // restart replaces the server, so admin must be created again; bypass list still names Bob
        // with his UUID afterwards.
        server = TestHost.restart();
        admin = TestHost.player("Admin", 4, 50, 50);
        assertEquals(1, run(admin, "/evoclaim bypass list"));
        assertTrue(lastMessage(admin).contains("Bob (" + bob.getUUID() + ")"));
    }

    @Test
    void cleanupRemovesClaimsWhoseStatueIsGone() {
        // Bob owns a second statue at 100,0, and his own cleanup attempt is refused. Removing
        // Alice's statue block leaves her entry in ClaimMapSavedData, which is why two claims are
        // still counted.
        ServerPlayer op = TestHost.player("Op", 2, 100, 100);
        TestHost.place(bob, "claim_statue", 100, 0);
        assertEquals(0, run(bob, "/evoclaim cleanup"));
        server.overworld().removeBlock(statue.getBlockPos(), false);
        assertEquals(2, ClaimMapSavedData.get(server).all().size());

        // The operator's cleanup removes exactly the one claim whose statue block is gone and
        // reports that count in its message.
        assertEquals(1, run(op, "/evoclaim cleanup"));
        assertEquals(Component.literal("EvoClaim: 1 claim(s) fantome(s) supprime(s).").getString(), lastMessage(op));
        assertNull(ClaimMapSavedData.get(server).all().stream().filter(s -> s.statuePos().equals(statue.getBlockPos())).findFirst().orElse(null));
        // Each owner has one JSON file named by UUID, so Alice's is deleted with her only claim
        // while Bob's remains because his statue still stands.
        Path players = TestHost.gameDir.resolve("config/evoclaim/worlds/test_world/players");
        assertFalse(Files.exists(players.resolve(alice.getUUID() + ".json")));
        assertTrue(Files.exists(players.resolve(bob.getUUID() + ".json")));
    }
}
