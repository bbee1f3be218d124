// Stand-in for GeckoLib's GeoItemRenderer: renders an item through a GeoModel (without drawing).
package software.bernie.geckolib.renderer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class GeoItemRenderer<T extends Item & GeoAnimatable> {
    private final GeoModel<T> model;

    public GeoItemRenderer(GeoModel<T> model) {
        this.model = model;
    }

    public GeoModel<T> getGeoModel() {
        return model;
    }

    /**
     * Host side: what a render decides before drawing (see GeoModel.prepareRender).
     */
    public RenderType prepare(T animatable) {
        return model.prepareRender(animatable);
    }
}
