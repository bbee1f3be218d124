// Stand-in for Minecraft's WitherBoss: only its type matters to the mod.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class WitherBoss extends net.minecraft.world.entity.Mob {
    public WitherBoss(EntityType<?> type, Level level) {
        super(type, level);
    }
}
