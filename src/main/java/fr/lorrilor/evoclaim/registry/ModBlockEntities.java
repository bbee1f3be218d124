/*
 * Registers the single block entity type that backs the claim statues, under the evoclaim
 * namespace.
 */
package fr.lorrilor.evoclaim.registry;

import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "evoclaim");

    /**
     * Both the normal and the admin statue blocks share this type, so each gets a
     * ClaimStatueBlockEntity. The supplier reads the block holders when it runs, so the blocks
     * must be registered first. build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ClaimStatueBlockEntity>> CLAIM_STATUE = BLOCK_ENTITIES.register(
            "claim_statue",
            () -> BlockEntityType.Builder.of(
                    ClaimStatueBlockEntity::new,
                    ModBlocks.CLAIM_STATUE.get(),
                    ModBlocks.ADMIN_CLAIM_STATUE.get()).build(null));

    private ModBlockEntities() {}
}
