// Stand-in for Minecraft's EntityType: an entity id and its spawn category, registered when declared.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class EntityType<T extends Entity> {
    public static final EntityType<?> PLAYER = of(ResourceLocation.withDefaultNamespace("player"), MobCategory.MISC);
    private final MobCategory category;

    private EntityType(MobCategory category) {
        this.category = category;
    }

    /** Declares the type under its id, or returns the type already declared there. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> EntityType<T> of(ResourceLocation id, MobCategory category) {
        EntityType<?> existing = BuiltInRegistries.ENTITY_TYPE.get(id);
        return (EntityType<T>) (existing != null ? existing : BuiltInRegistries.ENTITY_TYPE.register(id, new EntityType<>(category)));
    }

    public MobCategory getCategory() {
        return category;
    }

    @Override
    public String toString() {
        return "EntityType{" + BuiltInRegistries.ENTITY_TYPE.getKey(this) + "}";
    }
}
