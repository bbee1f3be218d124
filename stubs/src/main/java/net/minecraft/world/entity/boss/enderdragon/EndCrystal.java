// Stand-in for Minecraft's EndCrystal: only its type matters to the mod.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EndCrystal extends net.minecraft.world.entity.Entity {
    public EndCrystal(EntityType<?> type, Level level) {
        super(type, level);
    }
}
