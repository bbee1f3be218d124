// Stand-in for Minecraft's ThrowableProjectile: only its type matters to the mod.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ThrowableProjectile extends net.minecraft.world.entity.Entity {
    public ThrowableProjectile(EntityType<?> type, Level level) {
        super(type, level);
    }
}
