// Stand-in for Minecraft's Explosion: who exploded and who caused it.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public class Explosion {
    private final Level level;
    @Nullable
    private final Entity source;
    @Nullable
    private final Entity causing;

    public Explosion(Level level, @Nullable Entity source, @Nullable Entity causing) {
        this.level = level;
        this.source = source;
        this.causing = causing;
    }

    @Nullable
    public Entity getDirectSourceEntity() {
        return source;
    }

    /**
     * Returns whatever the constructor got, where the game derives this entity from the direct
     * source, such as a primed TNT's owner.
     */
    @Nullable
    public Entity getIndirectSourceEntity() {
        return causing;
    }
}
