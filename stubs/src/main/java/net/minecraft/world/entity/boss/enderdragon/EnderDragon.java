// Stand-in for Minecraft's EnderDragon: only its type matters to the mod.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EnderDragon extends net.minecraft.world.entity.Mob {
    public EnderDragon(EntityType<?> type, Level level) {
        super(type, level);
    }
}
