// Stand-in for Minecraft's MinecartTNT: only its type matters to the mod.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MinecartTNT extends net.minecraft.world.entity.Entity {
    public MinecartTNT(EntityType<?> type, Level level) {
        super(type, level);
    }
}
