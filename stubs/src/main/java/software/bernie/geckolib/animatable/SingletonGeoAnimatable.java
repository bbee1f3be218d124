// Stand-in for GeckoLib's SingletonGeoAnimatable: the registry of singleton animatables whose animations are synced.
package software.bernie.geckolib.animatable;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class SingletonGeoAnimatable {
    private static final Set<GeoAnimatable> SYNCED = new LinkedHashSet<>();

    private SingletonGeoAnimatable() {
    }

    public static synchronized void registerSyncedAnimatable(GeoAnimatable animatable) {
        SYNCED.add(animatable);
    }

    /**
     * Host side: the animatables registered so far.
     */
    public static synchronized Set<GeoAnimatable> getSyncedAnimatables() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(SYNCED));
    }
}
