// Stand-in for BlueMap's Color: an RGB colour with alpha.
package de.bluecolored.bluemap.api.math;

public record Color(int red, int green, int blue, float alpha) {
}
