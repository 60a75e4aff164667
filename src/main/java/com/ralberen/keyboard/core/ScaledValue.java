/*
 * Holds a length and its scaled form, recomputing the product, truncated toward zero, whenever the
 * value or scale changes.
 */
package com.ralberen.keyboard.core;

// Keeps a length together with its value after scaling.
public class ScaledValue implements Cloneable {
    private long value;
    private float scale = 1.0f;
    public long scaledValue;

    public ScaledValue(long value) {
        this.value = value;
        scaledValue = value;
    }

    public void setValue(long value) {
        this.value = value;
        scaledValue = (long) (this.value * scale);
    }

    public void setScale(float scale) {
        if (this.scale != scale) {
            this.scale = scale;
            // Recomputes only on a real change. For example, a value of 7 at scale 0.5 gives 3,
            // because 3.5 is truncated.
            scaledValue = (long) (value * scale);
        }
    }
}
