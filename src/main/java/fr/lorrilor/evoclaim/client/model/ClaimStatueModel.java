/*
 * GeckoLib model for the placed claim statue, choosing assets and visible bones from its block
 * entity. Admin claims always use the "evoclaimadmin" geometry, texture and animation. Other
 * claims use the high-tier geometry and texture for DIAMOND, EMERALD and NETHERITE and the base
 * files otherwise, but they share the base animation. setCustomAnimations shows only the bone
 * named for the current tier, and while the visual animation is inactive it pins the head bones at
 * a fixed height.
 */
package fr.lorrilor.evoclaim.client.model;

import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

public final class ClaimStatueModel extends GeoModel<ClaimStatueBlockEntity> {

    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
        "evoclaim",
        "geo/evoclaim.geo.json"
    );

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "evoclaim",
        "textures/block/evoclaim.png"
    );

    private static final ResourceLocation HIGH_TIER_MODEL = ResourceLocation.fromNamespaceAndPath(
        "evoclaim",
        "geo/evoclaim_high_tiers.geo.json"
    );

    private static final ResourceLocation HIGH_TIER_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "evoclaim",
        "textures/block/evoclaim_high_tiers.png"
    );

    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath(
        "evoclaim",
        "animations/evoclaim.animation.json"
    );

    @Override
    public ResourceLocation getModelResource(ClaimStatueBlockEntity animatable) {
        // The admin check comes before the tier check, so an admin claim uses admin assets
        // whatever its tier.
        if (animatable.isAdminClaim()) {
            return ResourceLocation.fromNamespaceAndPath("evoclaim", "geo/evoclaimadmin.geo.json");
        }
        return isHighTier(animatable) ? HIGH_TIER_MODEL : MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ClaimStatueBlockEntity animatable) {
        if (animatable.isAdminClaim()) {
            return ResourceLocation.fromNamespaceAndPath("evoclaim", "textures/block/evoclaimadmin.png");
        }
        return isHighTier(animatable) ? HIGH_TIER_TEXTURE : TEXTURE;
    }

    /**
     * BRONZE, IRON, GOLD and any other tier return false and fall back to the base geometry and
     * texture.
     */
    private static boolean isHighTier(ClaimStatueBlockEntity animatable) {
        return animatable.getTier() == ClaimStatueBlockEntity.ClaimTier.DIAMOND
            || animatable.getTier() == ClaimStatueBlockEntity.ClaimTier.EMERALD
            || animatable.getTier() == ClaimStatueBlockEntity.ClaimTier.NETHERITE;
    }

    @Override
    public ResourceLocation getAnimationResource(ClaimStatueBlockEntity animatable) {
        // Tier plays no part here: high-tier and low-tier statues run the same animation file.
        return animatable.isAdminClaim()
            ? ResourceLocation.fromNamespaceAndPath("evoclaim", "animations/evoclaimadmin.animation.json")
            : ANIMATION;
    }

    @Override
    public RenderType getRenderType(ClaimStatueBlockEntity animatable, ResourceLocation texture) {
        // Same cutout, no-cull render type as the item model, so the placed statue and the item
        // draw alike.
        return RenderType.entityCutoutNoCull(texture);
    }

    @Override
    public void setCustomAnimations(ClaimStatueBlockEntity animatable, long instanceId, AnimationState<ClaimStatueBlockEntity> animationState) {
        // Runs the base hook first, then overrides bone visibility and positions for this frame.
        super.setCustomAnimations(animatable, instanceId, animationState);
        GeoBone cuivre = this.getAnimationProcessor().getBone("cuivre");
        GeoBone fer = this.getAnimationProcessor().getBone("fer");
        GeoBone or = this.getAnimationProcessor().getBone("or");
        GeoBone diamant = this.getAnimationProcessor().getBone("diamant");
        GeoBone emeraude = this.getAnimationProcessor().getBone("emeraude");
        GeoBone netherite = this.getAnimationProcessor().getBone("netherite");

        // For admin claims only this line applies, because the tier block below is skipped.
        if (cuivre != null) cuivre.setHidden(false);
        if (!animatable.isAdminClaim()) {
            // Each bone is hidden unless its tier matches; with tier GOLD, for example, or is
            // shown and the other five are hidden, and bones absent from the chosen geometry are
            // skipped.
            if (cuivre != null) cuivre.setHidden(animatable.getTier() != ClaimStatueBlockEntity.ClaimTier.BRONZE);
            if (fer != null) fer.setHidden(animatable.getTier() != ClaimStatueBlockEntity.ClaimTier.IRON);
            if (or != null) or.setHidden(animatable.getTier() != ClaimStatueBlockEntity.ClaimTier.GOLD);
            if (diamant != null) diamant.setHidden(animatable.getTier() != ClaimStatueBlockEntity.ClaimTier.DIAMOND);
            if (emeraude != null) emeraude.setHidden(animatable.getTier() != ClaimStatueBlockEntity.ClaimTier.EMERALD);
            if (netherite != null) netherite.setHidden(animatable.getTier() != ClaimStatueBlockEntity.ClaimTier.NETHERITE);
        }

        // While the visual animation is inactive, every head bone that exists is set to posY 5.0
        // after the base hook, giving a fixed rest height instead of an animated one.
        if (!animatable.isVisualAnimationActive()) {
            GeoBone tete = this.getAnimationProcessor().getBone("tete");
            GeoBone tete2 = this.getAnimationProcessor().getBone("tete2");
            GeoBone tete3 = this.getAnimationProcessor().getBone("tete3");
            GeoBone tete4 = this.getAnimationProcessor().getBone("tete4");
            GeoBone tete5 = this.getAnimationProcessor().getBone("tete5");
            GeoBone tete6 = this.getAnimationProcessor().getBone("tete6");
            if (tete != null) tete.setPosY(5.0f);
            if (tete2 != null) tete2.setPosY(5.0f);
            if (tete3 != null) tete3.setPosY(5.0f);
            if (tete4 != null) tete4.setPosY(5.0f);
            if (tete5 != null) tete5.setPosY(5.0f);
            if (tete6 != null) tete6.setPosY(5.0f);
        }
    }
}
