/*
 * Defines the admin variant of the claim statue block, always built by passing true to the parent
 * constructor.
 */
package fr.lorrilor.evoclaim.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Statue spéciale pour les claims admins.
 * Dérive de {@link ClaimStatueBlock}.
 */
public final class AdminClaimStatueBlock extends ClaimStatueBlock {
    /**
     * Decoding rebuilds the block from its properties alone through that constructor, so each
     * decoded block is again the admin variant.
     */
    public static final MapCodec<AdminClaimStatueBlock> CODEC = simpleCodec(AdminClaimStatueBlock::new);

    public AdminClaimStatueBlock(BlockBehaviour.Properties props) {
        super(props, true); // admin variant
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }
}
