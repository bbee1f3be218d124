// Stand-in for BlueMap's Shape: a flat polygon given by its x/z points.
package de.bluecolored.bluemap.api.math;

import java.util.List;

public record Shape(List<Point> points) {
    public static Shape createRect(double x1, double z1, double x2, double z2) {
        return new Shape(List.of(new Point(x1, z1), new Point(x2, z1), new Point(x2, z2), new Point(x1, z2)));
    }

    public record Point(double x, double z) {
    }
}
