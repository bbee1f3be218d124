// Stand-in for Minecraft's ThrownTrident: only its type matters to the mod.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ThrownTrident extends AbstractArrow {
    public ThrownTrident(EntityType<?> type, Level level) {
        super(type, level);
    }
}
