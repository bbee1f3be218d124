// Stand-in for Minecraft's ItemFrame: only its type matters to the mod.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ItemFrame extends net.minecraft.world.entity.Entity {
    public ItemFrame(EntityType<?> type, Level level) {
        super(type, level);
    }
}
