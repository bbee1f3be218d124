// Stand-in for Minecraft's Ghast: only its type matters to the mod.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Ghast extends net.minecraft.world.entity.Mob {
    public Ghast(EntityType<?> type, Level level) {
        super(type, level);
    }
}
