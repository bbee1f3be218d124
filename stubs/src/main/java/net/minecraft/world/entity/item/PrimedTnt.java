// Stand-in for Minecraft's PrimedTnt: only its type matters to the mod.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PrimedTnt extends net.minecraft.world.entity.Entity {
    public PrimedTnt(EntityType<?> type, Level level) {
        super(type, level);
    }
}
