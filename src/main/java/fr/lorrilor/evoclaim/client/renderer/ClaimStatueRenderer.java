/*
 * Draws claim statue block entities through GeckoLib; each renderer builds one ClaimStatueModel in
 * its constructor and uses it for every statue it renders.
 */
package fr.lorrilor.evoclaim.client.renderer;

import fr.lorrilor.evoclaim.client.model.ClaimStatueModel;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public final class ClaimStatueRenderer extends GeoBlockRenderer<ClaimStatueBlockEntity> {
    public ClaimStatueRenderer(BlockEntityRendererProvider.Context context) {
        super(new ClaimStatueModel());
    }
}
