// Stand-in for Minecraft's BoneMealItem: only its type matters to the mod.
package net.minecraft.world.item;

public class BoneMealItem extends Item {
    public BoneMealItem(Item.Properties properties) {
        super(properties);
    }
}
