/*
 * GeckoLib model for the claim statue item, choosing geometry, texture and animation files from an
 * admin flag fixed at construction. The admin variant uses the "evoclaimadmin" files and the
 * normal variant uses the base ones. No tier is read, so after the base hook runs the item always
 * shows the cuivre bone and hides fer and or.
 */
package fr.lorrilor.evoclaim.client.model;

import fr.lorrilor.evoclaim.world.item.ClaimStatueBlockItem;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

public final class ClaimStatueItemModel extends GeoModel<ClaimStatueBlockItem> {
    /**
     * Set once per instance, so the admin and normal item renderers each need their own model
     * object.
     */
    private final boolean admin;

    public ClaimStatueItemModel(boolean admin) {
        this.admin = admin;
    }

    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
        "evoclaim",
        "geo/evoclaim.geo.json"
    );

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "evoclaim",
        "textures/block/evoclaim.png"
    );

    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath(
        "evoclaim",
        "animations/evoclaim.animation.json"
    );

    @Override
    public ResourceLocation getModelResource(ClaimStatueBlockItem animatable) {
        // This check and the two below it are the only things that differ between the admin and
        // normal item models.
        return admin
            ? ResourceLocation.fromNamespaceAndPath("evoclaim", "geo/evoclaimadmin.geo.json")
            : MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ClaimStatueBlockItem animatable) {
        return admin
            ? ResourceLocation.fromNamespaceAndPath("evoclaim", "textures/block/evoclaimadmin.png")
            : TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ClaimStatueBlockItem animatable) {
        return admin
            ? ResourceLocation.fromNamespaceAndPath("evoclaim", "animations/evoclaimadmin.animation.json")
            : ANIMATION;
    }

    @Override
    public RenderType getRenderType(ClaimStatueBlockItem animatable, ResourceLocation texture) {
        // Cutout rendering with no back-face culling, so transparent texels are discarded and both
        // faces of thin parts stay visible.
        return RenderType.entityCutoutNoCull(texture);
    }

    @Override
    public void setCustomAnimations(ClaimStatueBlockItem animatable, long instanceId, AnimationState<ClaimStatueBlockItem> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        // Bones missing from the loaded geometry come back as null, which is why every call below
        // is guarded.
        GeoBone cuivre = this.getAnimationProcessor().getBone("cuivre");
        GeoBone fer = this.getAnimationProcessor().getBone("fer");
        GeoBone or = this.getAnimationProcessor().getBone("or");

        // The item always shows the copper variant whatever bone state the animation file sets.
        if (cuivre != null) cuivre.setHidden(false);
        if (fer != null) fer.setHidden(true);
        if (or != null) or.setHidden(true);
    }
}
