package fr.lorrilor.evoclaim;

import fr.lorrilor.evoclaim.command.EvoClaimCommands;
import fr.lorrilor.evoclaim.compat.bluemap.BlueMapIntegration;
import fr.lorrilor.evoclaim.network.ClaimNetworking;
import fr.lorrilor.evoclaim.network.ClientClaimMapState;
import fr.lorrilor.evoclaim.registry.ModBlockEntities;
import fr.lorrilor.evoclaim.registry.ModBlocks;
import fr.lorrilor.evoclaim.registry.ModCreativeTabs;
import fr.lorrilor.evoclaim.registry.ModMenus;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Mod entry point. ClaimProtectionEvents and EvoClaimClient are picked up through their
 * EventBusSubscriber annotations; everything else is wired here.
 */
@Mod("evoclaim")
public final class EvoClaim {
    public EvoClaim(IEventBus modEventBus, Dist dist) {
        ModBlocks.BLOCKS.register(modEventBus);
        ModBlocks.ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);
        ModCreativeTabs.CREATIVE_TABS.register(modEventBus);
        modEventBus.addListener(ClaimNetworking::register);

        NeoForge.EVENT_BUS.addListener(EvoClaimCommands::register);
        NeoForge.EVENT_BUS.addListener(ClaimNetworking::onPlayerLogin);

        // BlueMap is optional, so its API classes are only touched when the mod is present.
        if (ModList.get().isLoaded("bluemap")) {
            BlueMapIntegration.init();
        }
        // A client that leaves a server drops that server's claims from its map.
        if (dist.isClient()) {
            NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> ClientClaimMapState.clear());
        }
    }
}
