// Stand-in for GeckoLib's GeoModel: names an animatable's geometry, texture and animation resources.
package software.bernie.geckolib.model;

import java.util.Set;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.animation.AnimationState;

public abstract class GeoModel<T extends GeoAnimatable> {
    private final AnimationProcessor processor = new AnimationProcessor();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public abstract RenderType getRenderType(T animatable, ResourceLocation texture);

    /**
     * Called before each render, once the bones are loaded.
     */
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }

    public AnimationProcessor getAnimationProcessor() {
        return processor;
    }

    /**
     * Host side: what a render decides before drawing. Resolves the resources and render type,
     * loads the geometry's bones (failing if a resource is missing) and applies the model's custom
     * animations.
     */
    public RenderType prepareRender(T animatable) {
        RenderType renderType = getRenderType(animatable, getTextureResource(animatable));
        // Read only so that a missing animation resource fails here.
        getAnimationNames(animatable);
        processor.setActiveModel(getModelResource(animatable));
        setCustomAnimations(animatable, 0, new AnimationState<>(animatable));
        return renderType;
    }

    /**
     * Host side: the animation names in this animatable's animation resource.
     */
    public Set<String> getAnimationNames(T animatable) {
        return AnimationProcessor.readResource(getAnimationResource(animatable)).getAsJsonObject("animations").keySet();
    }
}
