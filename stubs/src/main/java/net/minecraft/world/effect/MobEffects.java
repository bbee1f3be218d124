// Stand-in for Minecraft's MobEffects: the effects the mod checks.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect REGENERATION = new MobEffect("regeneration");

    private MobEffects() {}
}
