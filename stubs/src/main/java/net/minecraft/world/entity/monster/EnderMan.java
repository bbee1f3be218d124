// Stand-in for Minecraft's EnderMan: only its type matters to the mod.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EnderMan extends net.minecraft.world.entity.Mob {
    public EnderMan(EntityType<?> type, Level level) {
        super(type, level);
    }
}
