// Stand-in for BlueMap's MarkerSet: a labelled set of markers, by id.
package de.bluecolored.bluemap.api.markers;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps only the label; BlueMap's set also has toggleable, default-hidden and sorting options.
 */
public final class MarkerSet {
    private final String label;
    private final Map<String, Marker> markers = new HashMap<>();

    private MarkerSet(String label) {
        this.label = label;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getLabel() {
        return label;
    }

    public Map<String, Marker> getMarkers() {
        return markers;
    }

    public static final class Builder {
        private String label;

        private Builder() {
        }

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public MarkerSet build() {
            return new MarkerSet(label);
        }
    }
}
