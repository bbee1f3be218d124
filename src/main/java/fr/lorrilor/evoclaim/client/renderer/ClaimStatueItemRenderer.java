/*
 * Renders the claim statue block item through GeckoLib, passing the admin flag to the item model
 * it builds once at construction.
 */
package fr.lorrilor.evoclaim.client.renderer;

import fr.lorrilor.evoclaim.client.model.ClaimStatueItemModel;
import fr.lorrilor.evoclaim.world.item.ClaimStatueBlockItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public final class ClaimStatueItemRenderer extends GeoItemRenderer<ClaimStatueBlockItem> {
    public ClaimStatueItemRenderer(boolean admin) {
        super(new ClaimStatueItemModel(admin));
    }
}
