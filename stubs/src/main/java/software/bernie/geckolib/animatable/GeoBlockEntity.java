// Stand-in for GeckoLib's GeoBlockEntity: marks a block entity as a GeckoLib animatable.
package software.bernie.geckolib.animatable;

public interface GeoBlockEntity extends GeoAnimatable {
}
