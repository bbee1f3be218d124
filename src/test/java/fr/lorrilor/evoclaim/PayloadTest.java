package fr.lorrilor.evoclaim;

import static fr.lorrilor.evoclaim.TestHost.lastMessage;
import static fr.lorrilor.evoclaim.TestHost.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import fr.lorrilor.evoclaim.network.MemberActionPayload;
import fr.lorrilor.evoclaim.network.RenameClaimPayload;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity.ClaimRole;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class PayloadTest extends AliceClaimTest {
    private void rename(ServerPlayer sender, String name) {
        Minecraft.getInstance().join(sender);
        PacketDistributor.sendToServer(new RenameClaimPayload(statue.getBlockPos(), name));
    }

    @Test
    void renamingCleansTheNameAndNeedsOwnerOperatorOrBypass() {
        rename(alice, "  \u00a7aMa base\u0007  ");
        assertEquals("aMa base", statue.getClaimName());
        assertEquals(text("message.evoclaim.renamed", "aMa base"), lastMessage(alice));
        rename(alice, "abcdefghijklmnopqrstuvwxyz0123456789");
        assertEquals("abcdefghijklmnopqrstuvwxyz012345", statue.getClaimName());

        rename(bob, "Bob's");
        assertEquals("abcdefghijklmnopqrstuvwxyz012345", statue.getClaimName());
        assertEquals(text("message.evoclaim.owner_only"), lastMessage(bob));
        bob.addTag("evoclaim_bypass");
        rename(bob, "Bob's");
        assertEquals("Bob's", statue.getClaimName());
        rename(TestHost.player("Op", 2, 5, 5), "\u00a7 ");
        assertEquals("Claim de Alice", statue.getClaimName());
    }

    @Test
    void memberActionsNeedTheOpenMenuAManagerAndAMemberTarget() {
        statue.invitePlayer(alice, bob, ClaimRole.BUILDER);
        statue.acceptInvitation(bob);
        alice.gameMode.useItemOn(statue.getBlockPos());
        Minecraft.getInstance().join(alice);
        int containerId = alice.containerMenu.containerId;

        PacketDistributor.sendToServer(new MemberActionPayload(containerId + 1, bob.getUUID(), 0));
        PacketDistributor.sendToServer(new MemberActionPayload(containerId, alice.getUUID(), 2));
        assertEquals(ClaimRole.BUILDER, statue.getRole(bob.getUUID()));
        assertEquals(ClaimRole.OWNER, statue.getRole(alice.getUUID()));
        PacketDistributor.sendToServer(new MemberActionPayload(containerId, bob.getUUID(), 0));
        assertEquals(ClaimRole.MEMBER, statue.getRole(bob.getUUID()));

        ServerPlayer carol = TestHost.player("Carol", 0, 4, 4);
        carol.gameMode.useItemOn(statue.getBlockPos());
        Minecraft.getInstance().join(carol);
        PacketDistributor.sendToServer(new MemberActionPayload(carol.containerMenu.containerId, bob.getUUID(), 1));
        assertEquals(ClaimRole.MEMBER, statue.getRole(bob.getUUID()));

        Minecraft.getInstance().join(alice);
        PacketDistributor.sendToServer(new MemberActionPayload(containerId, bob.getUUID(), 2));
        assertEquals(ClaimRole.BANNED, statue.getRole(bob.getUUID()));
        PacketDistributor.sendToServer(new MemberActionPayload(containerId, bob.getUUID(), 1));
        assertFalse(statue.getMembers().containsKey(bob.getUUID()));
        PacketDistributor.sendToServer(new MemberActionPayload(containerId, carol.getUUID(), 2));
        assertEquals(ClaimRole.VISITOR, statue.getRole(carol.getUUID()));
    }
}
