// Stand-in for Minecraft's FireworkRocketEntity: only its type matters to the mod.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends net.minecraft.world.entity.Entity {
    public FireworkRocketEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
