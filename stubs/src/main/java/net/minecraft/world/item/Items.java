// Stand-in for Minecraft's Items: the vanilla items the mod names, registered under "minecraft".
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item IRON_BLOCK = register("iron_block");
    public static final Item GOLD_BLOCK = register("gold_block");
    public static final Item DIAMOND_BLOCK = register("diamond_block");
    public static final Item EMERALD_BLOCK = register("emerald_block");
    public static final Item NETHERITE_BLOCK = register("netherite_block");

    private Items() {}

    private static Item register(String name) {
        // Each is a plain Item here; in Minecraft the block entries are BlockItems.
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), new Item(new Item.Properties()));
    }
}
