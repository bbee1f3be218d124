/*
 * Client screen for upgrading a claim statue to its next tier. It shows the current tier, the next
 * tier and its cost text, and enables a confirm button only while slot 0 holds at least 64 of the
 * next tier's required item. The statue comes from the menu in init and is fetched again each tick
 * while still null. Pressing the button only sends the confirm button id to the server.
 */
package fr.lorrilor.evoclaim.client.screen;

import fr.lorrilor.evoclaim.menu.ClaimUpgradeMenu;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class ClaimUpgradeScreen extends AbstractContainerScreen<ClaimUpgradeMenu> {
    private ClaimStatueBlockEntity statue;
    private Button upgradeButton;

    public ClaimUpgradeScreen(ClaimUpgradeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // super.init derives leftPos and topPos from these sizes, so they must be set before init
        // runs.
        this.imageWidth = 256;
        this.imageHeight = 222;
    }

    @Override
    protected void init() {
        super.init();
        statue = menu.getStatue(minecraft.player);
        // Bounds are absolute screen coordinates taken from leftPos and topPos, so the button is
        // rebuilt whenever init reruns.
        upgradeButton = addRenderableWidget(Button.builder(Component.translatable("button.evoclaim.upgrade_confirm"), b -> click())
                .bounds(leftPos + 73, topPos + 101, 110, 20)
                .build());
    }

    private void click() {
        // Only the button id travels to the server-side menu, which makes the real decision; the
        // tick check below just gates the button on the client.
        if (minecraft.gameMode != null) minecraft.gameMode.handleInventoryButtonClick(menu.containerId, ClaimUpgradeMenu.BUTTON_CONFIRM);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        if (statue == null) statue = menu.getStatue(minecraft.player);
        boolean valid = false;
        if (statue != null && statue.getTier().next() != null) {
            ItemStack stack = menu.getSlot(0).getItem();
            // Example: 63 of the required item keeps the button off, while 64 or more enables it.
            // At the last tier next() is null, so valid stays false.
            valid = stack.getCount() >= 64 && stack.is(statue.getTier().next().requiredUpgradeItem());
        }
        if (upgradeButton != null) upgradeButton.active = valid;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Translucent outer frame, then an inner panel inset by 4 pixels; the last two fills draw
        // an 18-pixel slot border around a dark 16-pixel well.
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xEE151515);
        g.fill(leftPos + 4, topPos + 4, leftPos + imageWidth - 4, topPos + imageHeight - 4, 0xFF292929);
        g.fill(leftPos + 119, topPos + 75, leftPos + 137, topPos + 93, 0xFF8B8B8B);
        g.fill(leftPos + 120, topPos + 76, leftPos + 136, topPos + 92, 0xFF101010);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawCenteredString(font, Component.translatable("screen.evoclaim.upgrade"), imageWidth / 2, 9, 0xFFDDAA00);
        if (statue == null) return;
        g.drawString(font, Component.translatable("screen.evoclaim.current_tier", statue.getTier().displayName()), 16, 28, 0xFFFFFF, false);
        ClaimStatueBlockEntity.ClaimTier next = statue.getTier().next();
        // At the last tier the max-tier message takes the place of the cost line at the same
        // height.
        if (next == null) {
            g.drawCenteredString(font, Component.translatable("message.evoclaim.max_tier").withStyle(ChatFormatting.GOLD), imageWidth / 2, 61, 0xFFFFFF);
        } else {
            g.drawString(font, Component.translatable("screen.evoclaim.next_tier", next.displayName()), 16, 41, 0xFFFFFF, false);
            Component cost = Component.translatable(next.upgradeCostTranslationKey());
            g.drawCenteredString(font, cost, imageWidth / 2, 61, 0xFFFFFF);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Dimmed background first and tooltips last, so slots draw over the former and the latter
        // sits on top.
        renderBackground(g, mouseX, mouseY, partialTick);
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
    }
}
