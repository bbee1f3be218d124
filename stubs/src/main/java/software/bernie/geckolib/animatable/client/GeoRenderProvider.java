// Stand-in for GeckoLib's GeoRenderProvider: supplies the renderer of a GeckoLib item.
package software.bernie.geckolib.animatable.client;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public interface GeoRenderProvider {
    /**
     * Null when the provider has no item renderer.
     */
    default GeoItemRenderer<?> getGeoItemRenderer() {
        return null;
    }
}
