// Stand-in for Minecraft's Creeper: only its type matters to the mod.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends net.minecraft.world.entity.Mob {
    public Creeper(EntityType<?> type, Level level) {
        super(type, level);
    }
}
