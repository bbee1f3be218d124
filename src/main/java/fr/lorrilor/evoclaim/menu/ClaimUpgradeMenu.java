package fr.lorrilor.evoclaim.menu;

import fr.lorrilor.evoclaim.registry.ModBlockEntities;
import fr.lorrilor.evoclaim.registry.ModMenus;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Upgrade menu of a player claim: slot 0 holds the offered blocks, followed by the player's
 * inventory and hotbar, all on the screen's 256x222 panel.
 */
public final class ClaimUpgradeMenu extends AbstractContainerMenu {
    public static final int BUTTON_CONFIRM = 0;

    private final BlockPos statuePos;
    private final Container offering = new SimpleContainer(1);

    public ClaimUpgradeMenu(int containerId, Inventory inventory, BlockPos statuePos) {
        super(ModMenus.CLAIM_UPGRADE.get(), containerId);
        this.statuePos = statuePos;
        // The offering slot sits in the frame the screen draws at (120, 76).
        addSlot(new Slot(offering, 0, 120, 76));
        // Inventory rows below the confirm button, then the hotbar, centred on the panel.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, 48 + column * 18, 132 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 48 + column * 18, 190));
        }
    }

    public ClaimStatueBlockEntity getStatue(Player player) {
        return player.level().getBlockEntity(statuePos, ModBlockEntities.CLAIM_STATUE.get()).orElse(null);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        ClaimStatueBlockEntity statue = getStatue(player);
        if (id != BUTTON_CONFIRM || statue == null) {
            return false;
        }
        // The statue checks ownership, tier, overlap and the 64 items, and takes them from the
        // offered stack itself.
        statue.startUpgradeFromOffering(player, offering.getItem(0));
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Whatever is left in the offering slot goes back to the player.
        clearContainer(player, offering);
    }

    @Override
    public boolean stillValid(Player player) {
        return player.distanceToSqr(statuePos.getX() + 0.5D, statuePos.getY() + 0.5D, statuePos.getZ() + 0.5D) <= 64.0D
                && getStatue(player) != null;
    }
}
