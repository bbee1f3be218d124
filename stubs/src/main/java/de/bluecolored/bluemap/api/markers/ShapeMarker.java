// Stand-in for BlueMap's ShapeMarker: a flat shape drawn at a height, with line and fill style.
package de.bluecolored.bluemap.api.markers;

import de.bluecolored.bluemap.api.math.Color;
import de.bluecolored.bluemap.api.math.Shape;

/**
 * Keeps no position, holes, detail or link, unlike BlueMap's ShapeMarker.
 */
public final class ShapeMarker extends Marker {
    private final Shape shape;
    private final float shapeY;
    private final Color lineColor;
    private final Color fillColor;
    private final int lineWidth;
    private final boolean depthTestEnabled;

    private ShapeMarker(Builder builder) {
        super(builder.label);
        this.shape = builder.shape;
        this.shapeY = builder.shapeY;
        this.lineColor = builder.lineColor;
        this.fillColor = builder.fillColor;
        this.lineWidth = builder.lineWidth;
        this.depthTestEnabled = builder.depthTestEnabled;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Shape getShape() {
        return shape;
    }

    public float getShapeY() {
        return shapeY;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public boolean isDepthTestEnabled() {
        return depthTestEnabled;
    }

    public static final class Builder {
        private String label;
        private Shape shape;
        private float shapeY;
        private Color lineColor;
        private Color fillColor;
        private int lineWidth;
        private boolean depthTestEnabled;

        private Builder() {
        }

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public Builder shape(Shape shape, float y) {
            this.shape = shape;
            this.shapeY = y;
            return this;
        }

        public Builder lineColor(Color lineColor) {
            this.lineColor = lineColor;
            return this;
        }

        public Builder fillColor(Color fillColor) {
            this.fillColor = fillColor;
            return this;
        }

        public Builder lineWidth(int lineWidth) {
            this.lineWidth = lineWidth;
            return this;
        }

        public Builder depthTestEnabled(boolean depthTestEnabled) {
            this.depthTestEnabled = depthTestEnabled;
            return this;
        }

        /**
         * Checks nothing, so an unset label or shape leaves null fields; BlueMap's builder
         * requires both.
         */
        public ShapeMarker build() {
            return new ShapeMarker(this);
        }
    }
}
