package com.amap.api.im.util;

/**
 * A point of the indoor map, in screen pixels or map coordinates depending on where it came from.
 */
public class IMPoint {
    private final double x;
    private final double y;

    /**
     * Both coordinates are final and fixed at construction.
     */
    public IMPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
