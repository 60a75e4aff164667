package com.ralberen.keyboard.core;

/**
 * One sampled point of a handwriting stroke; the pressure holds the ink width at this point.
 */
public class StrokePoint {

    private final float x;
    private final float y;
    private float pressure;

    public StrokePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getPressure() {
        return pressure;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }
}
