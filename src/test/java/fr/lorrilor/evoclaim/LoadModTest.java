/*
 * Starts the test server and checks that loading the mod registered what it contributes. This
 * covers the blocks, the items, the statue block entity and its two menus, and the creative tab
 * with its item order, icon and title. It also covers the three network payloads, the block entity
 * renderer, the /evoclaim command and the protection listeners. Each check goes through the game's
 * registries or through behaviour, so a part that is created but never registered makes the test
 * fail.
 */
package fr.lorrilor.evoclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorrilor.evoclaim.network.ClaimMapSyncPayload;
import fr.lorrilor.evoclaim.network.MemberActionPayload;
import fr.lorrilor.evoclaim.network.RenameClaimPayload;
import fr.lorrilor.evoclaim.registry.ModBlockEntities;
import fr.lorrilor.evoclaim.registry.ModMenus;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

class LoadModTest {
    @Test
    void loadingTheModRegistersItsPartsCommandsAndProtection() {
        MinecraftServer server = TestHost.start();
        assertNotNull(TestHost.block("claim_statue"));
        assertNotNull(TestHost.block("admin_claim_statue"));
        // The message argument names the item, so a failure shows which of the four item ids was
        // not registered.
        for (String item : List.of("claim_statue", "admin_claim_statue", "admin_claim_wand", "evoclaim_logo")) {
            assertNotNull(TestHost.item(item), item);
        }
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(ModBlockEntities.CLAIM_STATUE.get()));
        assertNotNull(BuiltInRegistries.MENU.getKey(ModMenus.CLAIM_STATUE.get()));
        assertNotNull(BuiltInRegistries.MENU.getKey(ModMenus.CLAIM_UPGRADE.get()));

        // The tab lists exactly the two statues and the wand, in that order; evoclaim_logo does
        // not appear in the list and serves only as the tab icon.
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("evoclaim", "evoclaim"));
        assertEquals(List.of(TestHost.item("claim_statue"), TestHost.item("admin_claim_statue"), TestHost.item("admin_claim_wand")),
                tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
        assertTrue(tab.getIconItem().is(TestHost.item("evoclaim_logo")));
        assertEquals("EvoClaim", tab.getDisplayName().getString());

        for (var type : List.of(ClaimMapSyncPayload.TYPE, MemberActionPayload.TYPE, RenameClaimPayload.TYPE)) {
            // Each payload type needs a registration; the flag passed is true only for
            // ClaimMapSyncPayload and false for the other two.
            assertNotNull(PayloadRegistrar.registration(type, type == ClaimMapSyncPayload.TYPE));
        }
        // A renderer must be bound to the claim statue block entity type.
        assertNotNull(ModLoader.getRenderers().getBlockEntityRenderer(ModBlockEntities.CLAIM_STATUE.get()));

        ServerPlayer op = TestHost.player("Op", 2, 0, 0);
        // With no claims present, an operator's cleanup returns 0 and reports 0 claims, which
        // still shows that the command tree is registered.
        assertEquals(0, server.getCommands().performPrefixedCommand(op.createCommandSourceStack(), "/evoclaim cleanup"));
        assertTrue(TestHost.lastMessage(op).contains("0 claim(s)"));

        // The protection events listen: a visitor cannot break a block in Alice's claim.
        ServerPlayer alice = TestHost.player("Alice", 0, 100, 100);
        // A visitor failing to break a block near Alice's new statue shows that the protection
        // handlers are actually listening after loading.
        TestHost.place(alice, "claim_statue", 100, 100);
        ServerPlayer visitor = TestHost.player("Visitor", 0, 101, 101);
        assertFalse(visitor.gameMode.destroyBlock(TestHost.setBlock(102, 100, TestHost.STONE)));
    }
}
