/*
 * Declares the mod's blocks and items through two deferred registers. Each block is created by a
 * supplier that runs when registration happens. The item suppliers call .get() on the blocks they
 * place, so the blocks must be registered before items. The wand and the logo stand alone, and the
 * creative tab shows the two statue items, the wand and, as its icon, the logo.
 */
package fr.lorrilor.evoclaim.registry;

import fr.lorrilor.evoclaim.world.item.AdminClaimWandItem;
import fr.lorrilor.evoclaim.world.item.ClaimStatueBlockItem;
import fr.lorrilor.evoclaim.world.level.block.AdminClaimStatueBlock;
import fr.lorrilor.evoclaim.world.level.block.ClaimStatueBlock;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("evoclaim");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("evoclaim");

    /**
     * A hardness of -1 stops the block from being mined, and the very high explosion resistance
     * keeps blasts from destroying it. noOcclusion lets nearby faces draw through its shape.
     */
    public static final DeferredBlock<Block> CLAIM_STATUE = BLOCKS.register(
            "claim_statue",
            () -> new ClaimStatueBlock(BlockBehaviour.Properties.of()
                    .strength(-1.0F, 3_600_000.0F)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()));

    /**
     * The only difference from the admin item's setup is the final false, against true there.
     */
    public static final DeferredItem<BlockItem> CLAIM_STATUE_ITEM = ITEMS.register(
            "claim_statue",
            () -> new ClaimStatueBlockItem(CLAIM_STATUE.get(), new Item.Properties(), false));

    public static final DeferredBlock<Block> ADMIN_CLAIM_STATUE = BLOCKS.register(
            "admin_claim_statue",
            () -> new AdminClaimStatueBlock(BlockBehaviour.Properties.of()
                    .strength(-1.0F, 3_600_000.0F)
                    .lightLevel(state -> 10)
                    .noOcclusion()
                    .requiresCorrectToolForDrops()));

    public static final DeferredItem<BlockItem> ADMIN_CLAIM_STATUE_ITEM = ITEMS.register(
            "admin_claim_statue",
            () -> new ClaimStatueBlockItem(ADMIN_CLAIM_STATUE.get(), new Item.Properties(), true));

    /**
     * The wand cannot stack above one and shows the EPIC rarity.
     */
    public static final DeferredItem<Item> ADMIN_CLAIM_WAND = ITEMS.register(
            "admin_claim_wand",
            () -> new AdminClaimWandItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    /**
     * A plain item with default properties, used as the creative tab icon and not listed among the
     * tab's items.
     */
    public static final DeferredItem<Item> EVOCLAIM_LOGO = ITEMS.register("evoclaim_logo", () -> new Item(new Item.Properties()));

    private ModBlocks() {}
}
