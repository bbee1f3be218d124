/*
 * Registers the mod's one creative tab, titled by a translation key, with the logo item as its
 * icon.
 */
package fr.lorrilor.evoclaim.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(
            Registries.CREATIVE_MODE_TAB,
            "evoclaim");

    /**
     * The icon is a supplier, so the logo item is only resolved once the tab is drawn.
     * withTabsBefore puts this tab after the functional blocks tab.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> EVOCLAIM_TAB = CREATIVE_TABS.register(
            "evoclaim",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.evoclaim"))
                    .icon(() -> ModBlocks.EVOCLAIM_LOGO.get().getDefaultInstance())
                    .withTabsBefore(CreativeModeTabs.FUNCTIONAL_BLOCKS)
                    .displayItems((parameters, output) -> {
                        // Only these three items are listed; the logo item stays out of the tab.
                        output.accept(ModBlocks.CLAIM_STATUE_ITEM.get());
                        output.accept(ModBlocks.ADMIN_CLAIM_STATUE_ITEM.get());
                        output.accept(ModBlocks.ADMIN_CLAIM_WAND.get());
                    })
                    .build());

    private ModCreativeTabs() {}
}
