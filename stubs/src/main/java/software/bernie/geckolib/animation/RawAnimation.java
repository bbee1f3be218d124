// Stand-in for GeckoLib's RawAnimation: the ordered names of the animations to play.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RawAnimation {
    private final List<String> animationNames = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    /**
     * Adds a stage that stays on its last frame once played.
     */
    public RawAnimation thenPlayAndHold(String animationName) {
        animationNames.add(animationName);
        return this;
    }

    public List<String> getAnimationNames() {
        return Collections.unmodifiableList(animationNames);
    }
}
