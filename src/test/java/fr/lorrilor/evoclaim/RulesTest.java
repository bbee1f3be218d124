/*
 * Checks the claim's rule model by calling the statue block entity directly: role permissions,
 * visitor-wide permissions, bans, admin claims, access modes with temporary closing, and the
 * bounds used by ClaimManager.overlaps. Tests work on the inherited statue, whose claim the
 * overlap checks meet near the origin. Extra players and admin statues are placed far away with
 * TestHost so they never meet it.
 */
package fr.lorrilor.evoclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorrilor.evoclaim.claim.ClaimManager;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity.AccessMode;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity.ClaimRole;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity.Permission;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class RulesTest extends AliceClaimTest {
    /**
     * Invites and accepts in one go for tests that only need the membership; both results are
     * ignored.
     */
    private void join(ClaimStatueBlockEntity claim, ServerPlayer actor, ServerPlayer member, ClaimRole role) {
        claim.invitePlayer(actor, member, role);
        claim.acceptInvitation(member);
    }

    @Test
    void rolesGlobalPermissionsAndBans() {
        // As a BUILDER Bob may place blocks, which MEMBER may not, though MEMBER still has BEDS;
        // even the owner lacks PVP by default.
        join(statue, alice, bob, ClaimRole.BUILDER);
        assertTrue(statue.isAllowed(bob, Permission.PLACE_BLOCKS));
        assertFalse(statue.isRoleAllowed(ClaimRole.MEMBER, Permission.PLACE_BLOCKS));
        assertTrue(statue.isRoleAllowed(ClaimRole.MEMBER, Permission.BEDS));
        assertFalse(statue.isAllowed(alice, Permission.PVP));

        // A global permission edited on any role edits the visitor profile, which every role uses.
        statue.toggleRolePermission(alice, ClaimRole.BUILDER, Permission.PVP);
        // Toggling PVP on BUILDER shows up in the role-free isAllowed check, which reads the
        // visitor profile.
        assertTrue(statue.isAllowed(Permission.PVP));
        statue.banMember(alice, bob.getUUID(), "Bob");
        // Bob is banned now, yet PVP still holds for him because global permissions come from the
        // visitor profile every role uses.
        assertTrue(statue.isAllowed(bob, Permission.PVP));
        statue.toggleRolePermission(alice, ClaimRole.VISITOR, Permission.CHESTS);
        statue.toggleRolePermission(alice, ClaimRole.BANNED, Permission.CHESTS);
        // After both toggles visitors keep CHESTS, as Alice and the newcomer Carol show, while the
        // banned role still lacks it.
        assertTrue(statue.isAllowed(alice, Permission.CHESTS) && statue.isAllowed(TestHost.player("Carol", 0, 1, 1), Permission.CHESTS));
        assertFalse(statue.isAllowed(bob, Permission.CHESTS));
        assertFalse(statue.isRoleAllowed(ClaimRole.BANNED, Permission.CHESTS));
        statue.toggleRolePermission(bob, ClaimRole.VISITOR, Permission.BEDS);
        // Bob is banned, so his attempt to toggle BEDS changes nothing.
        assertFalse(statue.isAllowed(Permission.BEDS));

        // On an admin claim everyone, a builder member too, is judged as a visitor.
        ServerPlayer op = TestHost.player("Op", 2, 3000, 3000);
        // The admin statue stands 3000 blocks out so its 512-wide square stays clear of the test
        // statue's claim.
        ClaimStatueBlockEntity admin = TestHost.place(op, "admin_claim_statue", 3000, 3000);
        op.addTag("evoclaim_bypass");
        join(admin, op, bob, ClaimRole.BUILDER);
        assertEquals(ClaimRole.BUILDER, admin.getRole(bob.getUUID()));
        // getRole still reports BUILDER, but on the admin claim that role grants no building.
        assertFalse(admin.isAllowed(bob, Permission.PLACE_BLOCKS));
    }

    @Test
    void accessModesAndTemporaryClosing() {
        // Records the mode before each of six presses, EVERYONE through NOBODY and back to
        // EVERYONE, so the sixth press leaves the statue on MEMBERS.
        List<AccessMode> cycle = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            cycle.add(statue.getAccessMode());
            statue.cycleAccessMode(alice);
        }
        assertEquals(List.of(AccessMode.EVERYONE, AccessMode.MEMBERS, AccessMode.ADMINS, AccessMode.OWNER, AccessMode.NOBODY, AccessMode.EVERYONE), cycle);

        join(statue, alice, bob, ClaimRole.MEMBER);
        ServerPlayer op = TestHost.player("Op", 2, 9, 9);
        // One more press turns MEMBERS into ADMINS, which shuts out the MEMBER Bob but admits the
        // player Op and the owner.
        statue.cycleAccessMode(alice);
        assertEquals(AccessMode.ADMINS, statue.getAccessMode());
        assertFalse(statue.canEnter(bob));
        assertTrue(statue.canEnter(op) && statue.canEnter(alice));
        statue.cycleMemberRole(alice, bob.getUUID());
        // Two presses move Bob from MEMBER to ADMIN, after which ADMINS mode lets him in.
        statue.cycleMemberRole(alice, bob.getUUID());
        assertEquals(ClaimRole.ADMIN, statue.getRole(bob.getUUID()));
        assertTrue(statue.canEnter(bob));

        // Banned players stay out while bans block entry, even when unauthorized entry is open.
        statue.banMember(alice, bob.getUUID(), "Bob");
        statue.toggleBlockUnauthorizedEntry(alice);
        assertFalse(statue.canEnter(bob));
        // Switching off the ban block lets the banned Bob in, since entry is otherwise open.
        statue.toggleBlockBannedEntry(alice);
        assertTrue(statue.canEnter(bob));

        // A temporary close restores the mode from before the first close once it expires.
        statue.closeTemporarily(alice, 30);
        // The second close replaces 30 seconds with 60 rather than adding to them; 60 seconds at
        // 20 ticks each is 1200 ticks.
        statue.closeTemporarily(alice, 60);
        assertEquals(AccessMode.NOBODY, statue.getAccessMode());
        // After 1199 ticks one tick is left and the remaining time reads 1 second, so a part
        // second counts as whole.
        server.tickServer(1199);
        assertEquals(AccessMode.NOBODY, statue.getAccessMode());
        assertEquals(1, statue.getTemporaryCloseRemainingSeconds());
        server.tickServer();
        // The 1200th tick reopens the claim in ADMINS, the mode from before the first close, not
        // the NOBODY set by the second.
        assertEquals(AccessMode.ADMINS, statue.getAccessMode());
    }

    /**
     * A size-32 square spans center - 16 to center + 15 on each axis, so the claim at the origin
     * covers -16 to 15 and a shared column counts as overlap.
     */
    @Test
    void overlapBoundsAreInclusiveAndAdminClaimsOnlyMeetAdminClaims() {
        ServerLevel level = server.overworld();
        // Centred at (31, 31) the square covers 15 to 46 and shares column and row 15.
        assertTrue(ClaimManager.overlaps(level, new BlockPos(31, 0, 31), 32, null));
        // At x = 32 the square starts at 16, one past the edge, so nothing is shared.
        assertFalse(ClaimManager.overlaps(level, new BlockPos(32, 0, 0), 32, null));
        // At z = -32 it spans -48 to -17, stopping one short of -16.
        assertFalse(ClaimManager.overlaps(level, new BlockPos(0, 0, -32), 32, null));
        // The fourth argument leaves out the claim at that position, so the statue does not
        // overlap itself.
        assertFalse(ClaimManager.overlaps(level, new BlockPos(0, 0, 0), 32, statue.getBlockPos()));
        // With the admin flag, a 512-wide square at the origin ignores the ordinary claim there.
        assertFalse(ClaimManager.overlaps(level, new BlockPos(0, 0, 0), 512, null, true));

        ServerPlayer op = TestHost.player("Op", 2, 600, 0);
        TestHost.place(op, "admin_claim_statue", 600, 0);
        // The admin claim at x = 600 covers 344 to 855 and a 700-wide square at the origin covers
        // -350 to 349, sharing 344 to 349.
        assertTrue(ClaimManager.overlaps(level, new BlockPos(0, 0, 0), 700, null, true));
        // An ordinary square at x = 330 covers 314 to 345 and meets the admin claim, so ordinary
        // checks do see admin claims.
        assertTrue(ClaimManager.overlaps(level, new BlockPos(330, 0, 0), 32, null));
    }
}
