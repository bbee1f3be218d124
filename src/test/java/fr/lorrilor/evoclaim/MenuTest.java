/*
 * Presses ClaimStatueMenu buttons by id through the player's open container menu, the way a client
 * click arrives, and checks who each button acts for and what it changes. Player-claim buttons
 * must act only for the owner. Admin-claim menus must open only for operators or holders of the
 * bypass tag. Ids that fall outside every known range must be refused. Each press needs the menu
 * opened first by using the statue.
 */
package fr.lorrilor.evoclaim;

import static fr.lorrilor.evoclaim.TestHost.lastMessage;
import static fr.lorrilor.evoclaim.TestHost.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorrilor.evoclaim.api.EvoClaimApi.MiniGamePermission;
import fr.lorrilor.evoclaim.menu.ClaimStatueMenu;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity.AccessMode;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity.ClaimRole;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity.Permission;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class MenuTest extends AliceClaimTest {
    /**
     * Returns clickMenuButton's result, which is true whenever the id falls in a known range, even
     * when the action is then refused with a message.
     */
    private boolean press(ServerPlayer player, int id) {
        return player.containerMenu.clickMenuButton(player, id);
    }

    @Test
    void playerClaimButtonsActForTheOwnerOnly() {
        bob.gameMode.useItemOn(statue.getBlockPos());
        assertInstanceOf(ClaimStatueMenu.class, bob.containerMenu);
        // Every id is accepted as a button for Bob, yet afterwards the access mode, both entry
        // blocks and PVP are unchanged, and his menu stays open.
        for (int id : new int[] {1, 2, 11, 12, 13, 14, 20, 21, ClaimStatueMenu.permissionButton(ClaimRole.VISITOR, Permission.PVP)}) {
            assertTrue(press(bob, id));
        }
        assertEquals(text("message.evoclaim.owner_only"), lastMessage(bob));
        assertInstanceOf(ClaimStatueMenu.class, bob.containerMenu);
        assertEquals(AccessMode.EVERYONE, statue.getAccessMode());
        assertTrue(statue.isBlockBannedEntry() && statue.isBlockUnauthorizedEntry() && !statue.isAllowed(Permission.PVP));

        alice.gameMode.useItemOn(statue.getBlockPos());
        // For Alice, one press moves the access mode from EVERYONE to MEMBERS, and each
        // block-entry button turns its flag from on to off.
        press(alice, ClaimStatueMenu.BUTTON_ACCESS_MODE);
        press(alice, ClaimStatueMenu.BUTTON_BLOCK_BANNED);
        press(alice, ClaimStatueMenu.BUTTON_BLOCK_UNAUTHORIZED);
        assertEquals(AccessMode.MEMBERS, statue.getAccessMode());
        assertFalse(statue.isBlockBannedEntry() || statue.isBlockUnauthorizedEntry());
        // Closing for 30 seconds sets NOBODY with a 30-second countdown; closing forever and then
        // reopening brings back MEMBERS, the mode in force before closing.
        press(alice, ClaimStatueMenu.BUTTON_CLOSE_30S);
        assertEquals(AccessMode.NOBODY, statue.getAccessMode());
        assertEquals(30, statue.getTemporaryCloseRemainingSeconds());
        press(alice, ClaimStatueMenu.BUTTON_CLOSE_FOREVER);
        press(alice, ClaimStatueMenu.BUTTON_REOPEN);
        assertEquals(AccessMode.MEMBERS, statue.getAccessMode());
        // The press is accepted and switches BUILDER's chest permission from its default of
        // allowed to denied.
        assertTrue(press(alice, ClaimStatueMenu.permissionButton(ClaimRole.BUILDER, Permission.CHESTS)));
        assertFalse(statue.isRoleAllowed(ClaimRole.BUILDER, Permission.CHESTS));
        // An admin size button on a player claim leaves the size at 32.
        press(alice, ClaimStatueMenu.BUTTON_ADMIN_PLUS_100);
        assertEquals(32, statue.getClaimSize());

        // Member ids index the members sorted by UUID; invite ids the other players sorted by name.
        press(alice, ClaimStatueMenu.INVITE_OFFSET);
        // Bob is accepted directly on the block entity so the member list holds only him at index
        // 0. One cycle moves him from MEMBER to VISITOR, and then ban and remove act on the same
        // index.
        statue.acceptInvitation(bob);
        press(alice, ClaimStatueMenu.CYCLE_MEMBER_OFFSET);
        assertEquals(ClaimRole.VISITOR, statue.getRole(bob.getUUID()));
        press(alice, ClaimStatueMenu.BAN_MEMBER_OFFSET);
        assertEquals(ClaimRole.BANNED, statue.getRole(bob.getUUID()));
        press(alice, ClaimStatueMenu.REMOVE_MEMBER_OFFSET);
        assertTrue(statue.getMembers().isEmpty());
    }

    @Test
    void adminClaimMenusAreForOperatorsAndBypass() {
        // Bob has neither operator level nor bypass, so using the admin statue opens no menu and
        // he gets the admin_only message.
        ServerPlayer op = TestHost.player("Op", 2, 1000, 1000);
        ClaimStatueBlockEntity admin = TestHost.place(op, "admin_claim_statue", 1000, 1000);
        bob.gameMode.useItemOn(admin.getBlockPos());
        assertEquals(bob.inventoryMenu, bob.containerMenu);
        assertEquals(text("message.evoclaim.admin_only"), lastMessage(bob));
        // The bypass tag alone lets Bob open the admin menu, but his +100 press leaves the size at
        // the 512 it started with.
        bob.addTag("evoclaim_bypass");
        bob.gameMode.useItemOn(admin.getBlockPos());
        assertInstanceOf(ClaimStatueMenu.class, bob.containerMenu);
        press(bob, ClaimStatueMenu.BUTTON_ADMIN_PLUS_100);
        assertEquals(512, admin.getClaimSize());

        op.gameMode.useItemOn(admin.getBlockPos());
        press(op, ClaimStatueMenu.BUTTON_ADMIN_PLUS_100);
        press(op, ClaimStatueMenu.BUTTON_ADMIN_MINUS_1);
        // Starting from 512, the operator's presses give 512 + 100 - 1 = 611.
        assertEquals(611, admin.getClaimSize());
        press(op, ClaimStatueMenu.BUTTON_ADMIN_UNLIMITED);
        // Unlimited sets 60_000_000, and reset returns to the 512 default.
        assertEquals(60_000_000, admin.getClaimSize());
        press(op, ClaimStatueMenu.BUTTON_ADMIN_RESET);
        assertEquals(512, admin.getClaimSize());
        // Mini-game integration is switched on first, and the PVP button then turns off that one
        // mini-game permission.
        press(op, ClaimStatueMenu.BUTTON_MINIGAMES_MASTER);
        press(op, ClaimStatueMenu.BUTTON_MINIGAMES_PVP);
        assertTrue(admin.isMiniGamesIntegrationEnabled());
        assertFalse(admin.isMiniGamePermissionEnabled(MiniGamePermission.PVP));
        // The upgrade button still leaves the operator with a ClaimStatueMenu open.
        press(op, ClaimStatueMenu.BUTTON_OPEN_UPGRADE);
        assertInstanceOf(ClaimStatueMenu.class, op.containerMenu);
    }

    @Test
    void buttonIdsOutsideEveryRangeAreRefused() {
        alice.gameMode.useItemOn(statue.getBlockPos());
        // 34 matches no plain button id, while larger ids are decoded by their offsets.
        assertFalse(press(alice, 34));
        // These bounds imply that each role takes a block of 1000 permission ids. An id one block
        // past the last role is refused, and so is an id one past the last permission within the
        // first role's block.
        assertFalse(press(alice, ClaimStatueMenu.PERMISSION_OFFSET + ClaimRole.values().length * 1000));
        assertFalse(press(alice, ClaimStatueMenu.PERMISSION_OFFSET + Permission.values().length));
        // A transfer index of 100 is refused but 8 is accepted, and invite index 999 is accepted
        // too. Pressing transfer index 8 leaves Alice the owner.
        assertFalse(press(alice, ClaimStatueMenu.TRANSFER_OFFSET + 100));
        assertTrue(press(alice, ClaimStatueMenu.INVITE_OFFSET + 999));
        assertTrue(press(alice, ClaimStatueMenu.TRANSFER_OFFSET + 8));
        assertEquals(alice.getUUID(), statue.getOwnerUuid());
    }
}
