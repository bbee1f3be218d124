/*
 * Registers the two menu types opened from a claim statue. Both are built with
 * IMenuTypeExtension.create, whose client factory reads extra data that the server sends when it
 * opens the menu.
 */
package fr.lorrilor.evoclaim.registry;

import fr.lorrilor.evoclaim.menu.ClaimStatueMenu;
import fr.lorrilor.evoclaim.menu.ClaimUpgradeMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {

    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "evoclaim");

    /**
     * Each factory reads exactly one BlockPos from that data, so the code that opens either menu
     * must write the statue's position first.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ClaimStatueMenu>> CLAIM_STATUE = MENUS.register(
            "claim_statue",
            () -> IMenuTypeExtension.create((containerId, inventory, data) -> new ClaimStatueMenu(containerId, inventory, data.readBlockPos())));

    public static final DeferredHolder<MenuType<?>, MenuType<ClaimUpgradeMenu>> CLAIM_UPGRADE = MENUS.register(
            "claim_upgrade",
            () -> IMenuTypeExtension.create((containerId, inventory, data) -> new ClaimUpgradeMenu(containerId, inventory, data.readBlockPos())));

    private ModMenus() {}
}
