/*
 * Block item for the claim statue, drawn with a GeckoLib animated model in a player or admin
 * variant chosen by the constructor flag. The flag is passed on to the item renderer, which is
 * built on first request and then reused.
 */
package fr.lorrilor.evoclaim.world.item;

import fr.lorrilor.evoclaim.client.renderer.ClaimStatueItemRenderer;

import java.util.function.Consumer;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class ClaimStatueBlockItem extends BlockItem implements GeoItem {
    /**
     * One GeckoLib animation cache per item instance, handed back by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final boolean admin;

    public ClaimStatueBlockItem(Block block, Item.Properties properties, boolean admin) {
        super(block, properties);
        this.admin = admin;
        // Registration with GeckoLib as a synced singleton animatable happens here, once per item
        // instance.
        SingletonGeoAnimatable.registerSyncedAnimatable(this);
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private ClaimStatueItemRenderer renderer;

            @Override
            public ClaimStatueItemRenderer getGeoItemRenderer() {
                // The renderer is created on the first call rather than in createGeoRenderer, and
                // the same instance is returned after that.
                if (renderer == null) {
                    renderer = new ClaimStatueItemRenderer(admin);
                }
                return renderer;
            }
        });
    }

    public boolean isAdmin() {
        return admin;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
