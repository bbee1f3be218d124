// Stand-in for Minecraft's Villager: only its type matters to the mod.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Villager extends net.minecraft.world.entity.Mob {
    public Villager(EntityType<?> type, Level level) {
        super(type, level);
    }
}
