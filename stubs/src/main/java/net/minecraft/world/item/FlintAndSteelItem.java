// Stand-in for Minecraft's FlintAndSteelItem: only its type matters to the mod.
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Item.Properties properties) {
        super(properties);
    }
}
