/*
 * Client-side setup on the mod event bus. It links the claim statue block entity type to its
 * renderer. It also links both claim menu types to their screens, so the client can draw the
 * statue and open the statue and upgrade interfaces when the server opens these menus.
 */
package fr.lorrilor.evoclaim;

import fr.lorrilor.evoclaim.client.renderer.ClaimStatueRenderer;
import fr.lorrilor.evoclaim.client.screen.ClaimStatueScreen;
import fr.lorrilor.evoclaim.client.screen.ClaimUpgradeScreen;
import fr.lorrilor.evoclaim.menu.ClaimStatueMenu;
import fr.lorrilor.evoclaim.menu.ClaimUpgradeMenu;
import fr.lorrilor.evoclaim.registry.ModBlockEntities;
import fr.lorrilor.evoclaim.registry.ModMenus;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = "evoclaim", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class EvoClaimClient {
    private EvoClaimClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The constructor reference is the renderer factory, so the game builds
        // ClaimStatueRenderer from its own renderer context.
        event.registerBlockEntityRenderer(ModBlockEntities.CLAIM_STATUE.get(), ClaimStatueRenderer::new);
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // Each screen factory casts the generic menu to its concrete menu class; the cast relies
        // on the registered menu type creating that class.
        event.register(ModMenus.CLAIM_STATUE.get(),
                (menu, inventory, title) -> new ClaimStatueScreen((ClaimStatueMenu) menu, inventory, title));

        event.register(ModMenus.CLAIM_UPGRADE.get(),
                (menu, inventory, title) -> new ClaimUpgradeScreen((ClaimUpgradeMenu) menu, inventory, title));
    }
}
