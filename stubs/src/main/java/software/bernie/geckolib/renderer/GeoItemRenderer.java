// Stand-in for GeckoLib's GeoItemRenderer: renders an item through a GeoModel (without drawing).
package software.bernie.geckolib.renderer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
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
     * Host side: what a render decides before drawing. Resolves the resources and render type,
     * loads the geometry's bones (failing if a resource is missing) and applies the model's custom
     * animations.
     */
    public RenderType prepare(T animatable) {
        RenderType renderType = model.getRenderType(animatable, model.getTextureResource(animatable));
        // Read only so that a missing animation resource fails here.
        model.getAnimationNames(animatable);
        model.getAnimationProcessor().setActiveModel(model.getModelResource(animatable));
        model.setCustomAnimations(animatable, 0, new AnimationState<>(animatable));
        return renderType;
    }
}
