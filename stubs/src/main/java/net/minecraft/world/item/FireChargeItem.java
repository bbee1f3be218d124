// Stand-in for Minecraft's FireChargeItem: only its type matters to the mod.
package net.minecraft.world.item;

public class FireChargeItem extends Item {
    public FireChargeItem(Item.Properties properties) {
        super(properties);
    }
}
