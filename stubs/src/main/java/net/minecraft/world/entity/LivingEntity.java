// Stand-in for Minecraft's LivingEntity: health and effects; damage and healing go through NeoForge's events.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class LivingEntity extends Entity {
    private final Set<MobEffect> effects = new HashSet<>();
    private float health = 20.0F;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        // Clamps to a fixed 20 rather than the entity's max-health attribute.
        this.health = Math.max(0.0F, Math.min(20.0F, health));
    }

    public boolean hasEffect(MobEffect effect) {
        return effects.contains(effect);
    }

    public void addEffect(MobEffect effect) {
        effects.add(effect);
    }

    /** Damage is refused when LivingIncomingDamageEvent is cancelled. */
    public boolean hurt(DamageSource source, float amount) {
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount)).isCanceled()) {
            return false;
        }
        // Skips armor, invulnerability time and death handling.
        setHealth(health - amount);
        return true;
    }

    /** Healing is dropped when LivingHealEvent is cancelled. */
    public void heal(float amount) {
        if (!NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount)).isCanceled()) {
            setHealth(health + amount);
        }
    }
}
