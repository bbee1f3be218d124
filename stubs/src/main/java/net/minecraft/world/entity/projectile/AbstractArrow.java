// Stand-in for Minecraft's AbstractArrow: only its type matters to the mod.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class AbstractArrow extends net.minecraft.world.entity.Entity {
    public AbstractArrow(EntityType<?> type, Level level) {
        super(type, level);
    }
}
