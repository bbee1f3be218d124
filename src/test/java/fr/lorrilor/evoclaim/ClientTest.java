/*
 * Tests the claim statue's client screens and renderers on the test host, with Alice's statue at
 * the origin. open() has the server open the statue for a player, then has the client open the
 * matching screen at 640x360. button() then finds widgets by their label, and the tests press them
 * as a player would. Each press is checked against the block entity's state, so these tests cover
 * the round trip from screen to server. Other tests check when the upgrade menu's confirm button
 * is active, which GeckoLib model and tier bones are used by tier and admin flag, and which
 * animations are triggered.
 */
package fr.lorrilor.evoclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.lorrilor.evoclaim.client.renderer.ClaimStatueItemRenderer;
import fr.lorrilor.evoclaim.client.renderer.ClaimStatueRenderer;
import fr.lorrilor.evoclaim.client.screen.ClaimStatueScreen;
import fr.lorrilor.evoclaim.client.screen.ClaimUpgradeScreen;
import fr.lorrilor.evoclaim.registry.ModBlockEntities;
import fr.lorrilor.evoclaim.world.item.ClaimStatueBlockItem;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity.ClaimRole;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity.ClaimTier;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity.Permission;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.model.GeoModel;

class ClientTest extends AliceTest {
    private ClaimStatueBlockEntity statue;

    @BeforeEach
    void placeAlicesStatue() {
        statue = TestHost.place(alice, "claim_statue", 0, 0);
    }

    private static Screen open(ServerPlayer player, ClaimStatueBlockEntity statue) {
        TestHost.openStatue(player, statue);
        return Minecraft.getInstance().openMenuScreen(640, 360);
    }

    /**
     * Widget labels in screen order, so an equality assertion on this list also checks the order
     * of the buttons.
     */
    private static List<String> labels(Screen screen) {
        return screen.children().stream().map(widget -> widget.getMessage().getString()).toList();
    }

    /**
     * Matches by label prefix, so a toggle whose label ends in "[ON]" or "[OFF]" is found by its
     * base name, and the first match wins.
     */
    private static Button button(Screen screen, String label) {
        return (Button) screen.children().stream().filter(w -> w instanceof Button && w.getMessage().getString().startsWith(label))
                .findFirst().orElseThrow(() -> new AssertionError("no " + label + " in " + labels(screen)));
    }

    /**
     * Offers the blocks straight to the block entity instead of through the menu. The 80 ticks let
     * each upgrade finish before the next one is asked for.
     */
    private void upgrade(Item block) {
        assertTrue(statue.startUpgradeFromOffering(alice, new ItemStack(block, 64)));
        server.tickServer(80);
    }

    @Test
    void homePageShowsEachPlayerTheButtonsHeMayUse() {
        Screen screen = open(alice, statue);
        assertInstanceOf(ClaimStatueScreen.class, screen);
        // Alice owns the claim, so she sees all six home buttons, while a visitor sees none and an
        // operator sees only Rename.
        assertEquals(List.of("Configuration", "Rename", "Members", "Upgrade", "Show/Hide Boundaries", "Recover Claim"), labels(screen));
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0);
        assertTrue(graphics.getDrawnText().containsAll(List.of("Claim Statue", "Owner: Alice", "Tier: Bronze", "Size: 32x32")));
        button(screen, "Show/Hide Boundaries").onPress();
        assertTrue(statue.isBoundaryVisible(alice));

        assertEquals(List.of(), labels(open(TestHost.player("Visitor", 0, 1, 1), statue)));
        ServerPlayer op = TestHost.player("Op", 2, 2, 2);
        assertEquals(List.of("Rename"), labels(open(op, statue)));

        // An admin claim: its operator gets the size and mini-game pages instead of members and upgrade.
        ServerPlayer admin = TestHost.player("Admin", 2, 3000, 3000);
        ClaimStatueBlockEntity adminStatue = TestHost.place(admin, "admin_claim_statue", 3000, 3000);
        screen = open(admin, adminStatue);
        assertEquals(List.of("Configuration", "Rename", "Claim Size", "Mini-Games", "Show/Hide Boundaries", "Recover Claim"), labels(screen));
        // An admin claim starts at 512, so one press of +10 gives 522.
        button(screen, "Claim Size").onPress();
        button(screen, "+10").onPress();
        assertEquals(522, adminStatue.getClaimSize());
        button(screen, "Back").onPress();
        button(screen, "Mini-Games").onPress();
        button(screen, "Mini-game integration").onPress();
        assertTrue(adminStatue.isMiniGamesIntegrationEnabled());
    }

    @Test
    void permissionTogglesChangeTheEditedRoleOnTheServer() {
        Screen screen = open(alice, statue);
        button(screen, "Configuration").onPress();
        // The Construction tab and the Visitor role are the ones selected when the page opens, so
        // their buttons are inactive.
        assertFalse(button(screen, "Construction").active);
        assertFalse(button(screen, "Visitor").active);
        // With Visitor as the edited role, this toggle changes the visitors' PLACE_BLOCKS, and its
        // label shows the new value.
        button(screen, "Place blocks").onPress();
        assertTrue(statue.isRoleAllowed(ClaimRole.VISITOR, Permission.PLACE_BLOCKS));
        assertEquals("Place blocks   [ON]", button(screen, "Place blocks").getMessage().getString());

        button(screen, "Member").onPress();
        // Switching roles relabels the toggles with that role's own values, and members still have
        // the permission off.
        assertEquals("Place blocks   [OFF]", button(screen, "Place blocks").getMessage().getString());
        button(screen, "Place blocks").onPress();
        assertTrue(statue.isRoleAllowed(ClaimRole.MEMBER, Permission.PLACE_BLOCKS));
        button(screen, "Banned").onPress();
        // Toggles are inactive while the Banned role is being edited.
        assertFalse(button(screen, "Place blocks").active);

        // Interactions lists 14 permissions, 8 at a time.
        button(screen, "Interactions").onPress();
        // The list starts at the top, so the up arrow is inactive and Doors is among the first
        // eight entries.
        assertFalse(button(screen, "^").active);
        assertTrue(labels(screen).contains("Doors   [OFF]"));
        button(screen, "v").onPress();
        assertFalse(labels(screen).contains("Doors   [OFF]"));
        assertTrue(button(screen, "^").active);

        // Combat permissions hold for everyone: no role tabs, the toggle edits the visitors.
        button(screen, "Combat").onPress();
        assertFalse(labels(screen).contains("Member"));
        button(screen, "PvP").onPress();
        assertTrue(statue.isAllowed(Permission.PVP));
    }

    @Test
    void renamePageSavesTheTypedName() {
        Screen screen = open(alice, statue);
        button(screen, "Rename").onPress();
        // The field opens filled with the current name and focused, so the typed characters are
        // added to its end.
        assertEquals("Claim de Alice", ((EditBox) screen.getFocused()).getValue());
        " Home".chars().forEach(c -> screen.charTyped((char) c, 0));
        button(screen, "Save").onPress();
        assertEquals("Claim de Alice Home", statue.getClaimName());
        // Saving returns to the home page, whose first button is Configuration.
        assertEquals("Configuration", labels(screen).get(0));
    }

    @Test
    void membersPageInvitesSearchesActsOnMembersAndOffersTransfer() {
        ServerPlayer bob = TestHost.player("Bob", 0, 1, 1);
        ServerPlayer carol = TestHost.player("Carol", 0, 2, 2);
        Screen screen = open(alice, statue);
        button(screen, "Members").onPress();
        // Only Carol is invited at first, so she is the single key in the invitations map.
        button(screen, "Invite Carol").onPress();
        assertEquals(List.of(carol.getUUID()), List.copyOf(statue.getInvitations().keySet()));
        statue.acceptInvitation(carol);
        button(screen, "Invite Bob").onPress();
        statue.acceptInvitation(bob);
        // One client tick lets the open page pick up the two new members.
        Minecraft.getInstance().tick();
        assertTrue(labels(screen).containsAll(List.of("Bob - Member", "Carol - Member")));

        // The search box is the page's first child, and it must be clicked to take focus before it
        // receives typed characters.
        EditBox search = (EditBox) screen.children().get(0);
        screen.mouseClicked(search.getX() + 1, search.getY() + 1, 0);
        screen.charTyped('c', 0);
        screen.charTyped('a', 0);
        assertEquals("ca", ((EditBox) screen.getFocused()).getValue());
        assertFalse(labels(screen).contains("Bob - Member"));
        button(screen, "Carol - Member").onPress();
        // Pressing Carol's entry leaves her with the VISITOR role, and the next two buttons then
        // ban her and remove her.
        assertEquals(ClaimRole.VISITOR, statue.getRole(carol.getUUID()));
        button(screen, "Ban").onPress();
        assertEquals(ClaimRole.BANNED, statue.getRole(carol.getUUID()));
        button(screen, "Remove").onPress();
        assertFalse(statue.getMembers().containsKey(carol.getUUID()));

        button(screen, "Transfer Ownership").onPress();
        button(screen, "Transférer à Bob").onPress();
        // The request sent to Bob carries the statue's coordinates in the accept command.
        assertTrue(TestHost.lastMessage(bob).contains("/evoclaim transfer accept 0 64 0"));
    }

    @Test
    void upgradeButtonIsActiveOnlyWithSixtyFourOfTheNextTiersBlock() {
        button(open(alice, statue), "Upgrade").onPress();
        // The server has now opened the upgrade menu, so the next client screen is the upgrade
        // screen.
        Screen screen = Minecraft.getInstance().openMenuScreen(640, 360);
        assertInstanceOf(ClaimUpgradeScreen.class, screen);
        Button confirm = button(screen, "Upgrade");
        // Slot 0 of the open menu is the offering slot.
        Slot offering = alice.containerMenu.getSlot(0);
        // 63 iron blocks is one short of the cost, and gold is not the next tier above bronze, so
        // confirm stays inactive for both.
        for (ItemStack refused : List.of(new ItemStack(Items.IRON_BLOCK, 63), new ItemStack(Items.GOLD_BLOCK, 64))) {
            offering.set(refused);
            // The confirm button's state is re-read only on a client tick.
            Minecraft.getInstance().tick();
            assertFalse(confirm.active, refused.toString());
        }
        offering.set(new ItemStack(Items.IRON_BLOCK, 64));
        Minecraft.getInstance().tick();
        assertTrue(confirm.active);
        confirm.onPress();
        server.tickServer(40);
        assertEquals(ClaimTier.IRON, statue.getTier());
        // The upgrade took all 64 blocks from the offering slot.
        assertTrue(offering.getItem().isEmpty());

        offering.set(new ItemStack(Items.GOLD_BLOCK, 64));
        Minecraft.getInstance().tick();
        assertTrue(confirm.active);
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0);
        assertTrue(graphics.getDrawnText().containsAll(List.of("Current tier: Iron", "Next tier: Gold", "Cost: 64 Gold Blocks")));
    }

    @Test
    void statueModelFollowsAdminFlagAndTierShowingOneTierBone() {
        ClaimStatueRenderer renderer = (ClaimStatueRenderer) ModLoader.getRenderers()
                .getBlockEntityRenderer(ModBlockEntities.CLAIM_STATUE.get()).create(new BlockEntityRendererProvider.Context());
        GeoModel<ClaimStatueBlockEntity> model = renderer.getGeoModel();
        renderer.prepare(statue);
        assertEquals("evoclaim:geo/evoclaim.geo.json", model.getModelResource(statue).toString());
        assertEquals("evoclaim:textures/block/evoclaim.png", model.getTextureResource(statue).toString());
        // Only one tier bone is shown at a time: copper for bronze, then iron.
        assertEquals(List.of(false, true, true), hidden(model, "cuivre", "fer", "or"));
        upgrade(Items.IRON_BLOCK);
        renderer.prepare(statue);
        assertEquals(List.of(true, false, true), hidden(model, "cuivre", "fer", "or"));
        upgrade(Items.GOLD_BLOCK);
        upgrade(Items.DIAMOND_BLOCK);
        renderer.prepare(statue);
        // From diamond upward the statue switches to the high-tier model and texture, where the
        // diamond bone is the one shown.
        assertEquals("evoclaim:geo/evoclaim_high_tiers.geo.json", model.getModelResource(statue).toString());
        assertEquals("evoclaim:textures/block/evoclaim_high_tiers.png", model.getTextureResource(statue).toString());
        assertEquals(List.of(false, true, true), hidden(model, "diamant", "emeraude", "netherite"));

        ServerPlayer op = TestHost.player("Op", 2, 3000, 3000);
        ClaimStatueBlockEntity admin = TestHost.place(op, "admin_claim_statue", 3000, 3000);
        renderer.prepare(admin);
        assertEquals("evoclaim:geo/evoclaimadmin.geo.json", model.getModelResource(admin).toString());
        assertEquals("evoclaim:textures/block/evoclaimadmin.png", model.getTextureResource(admin).toString());
        // The admin model shows its copper bone.
        assertEquals(List.of(false), hidden(model, "cuivre"));

        // Both statue items use their own geo file and show the copper bone.
        for (String name : List.of("claim_statue", "admin_claim_statue")) {
            ClaimStatueBlockItem item = (ClaimStatueBlockItem) TestHost.item(name);
            AtomicReference<GeoRenderProvider> provider = new AtomicReference<>();
            item.createGeoRenderer(provider::set);
            ClaimStatueItemRenderer itemRenderer = (ClaimStatueItemRenderer) provider.get().getGeoItemRenderer();
            itemRenderer.prepare(item);
            String geo = name.startsWith("admin") ? "evoclaimadmin" : "evoclaim";
            assertEquals("evoclaim:geo/" + geo + ".geo.json", itemRenderer.getGeoModel().getModelResource(item).toString());
            assertFalse(itemRenderer.getGeoModel().getAnimationProcessor().getBone("cuivre").isHidden(), name);
        }
    }

    /**
     * Reads the hidden flags from the model as the last prepare call left it.
     */
    private static List<Boolean> hidden(GeoModel<?> model, String... bones) {
        return Stream.of(bones).map(bone -> model.getAnimationProcessor().getBone(bone).isHidden()).toList();
    }

    @Test
    void statueRisesWhenPlacedAndSinksForUpgradeAndRecovery() {
        ClaimStatueRenderer renderer = (ClaimStatueRenderer) ModLoader.getRenderers()
                .getBlockEntityRenderer(ModBlockEntities.CLAIM_STATUE.get()).create(new BlockEntityRendererProvider.Context());
        List<String> played = new java.util.ArrayList<>(triggered());
        renderer.prepare(statue);
        // The head bone sits at 0 before any upgrade and at 5 after one.
        assertEquals(0.0F, renderer.getGeoModel().getAnimationProcessor().getBone("tete").getPosY());

        statue.startUpgradeFromOffering(alice, new ItemStack(Items.IRON_BLOCK, 64));
        played.addAll(triggered());
        server.tickServer(40);
        played.addAll(triggered());
        server.tickServer(40);
        // Once the statue stops moving, its heads are held in place.
        renderer.prepare(statue);
        assertEquals(5.0F, renderer.getGeoModel().getAnimationProcessor().getBone("tete").getPosY());
        statue.requestRecovery(alice);
        played.addAll(triggered());
        // The statue rises when it is placed, sinks and rises again across the upgrade's 40-tick
        // steps, and sinks when recovery is asked for.
        assertEquals(List.of("vers le haut", "vers le bas", "vers le haut", "vers le bas"), played);
        assertTrue(renderer.getGeoModel().getAnimationNames(statue).containsAll(played));
    }

    /**
     * Reads the names of the animation currently triggered on the claim_controller, so each call
     * records the step just taken.
     */
    private List<String> triggered() {
        return statue.getAnimatableInstanceCache().getManager().getAnimationControllers().get("claim_controller")
                .getTriggeredAnimation().getAnimationNames();
    }
}
