/*
 * Shared JsonValueReader that parses a point into a FloatPair, with each coordinate scaled by
 * scale/100. The point can be two bare numbers or an array.
 */
package com.ralberen.keyboard.core;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

public class FloatPairReader implements JsonValueReader {
    public static final FloatPairReader INSTANCE = new FloatPairReader();

    @Override public Object read(JsonReader reader, float scale) throws IOException {
        return readPoint(reader, scale);
    }

    private FloatPairReader() {
    }

    public FloatPair readPoint(JsonReader reader, float scale) throws IOException {
        // Only the array form is opened here. Any values after the first two are skipped so that
        // endArray can close the array.
        boolean isMultiDimensional = reader.peek() == JsonToken.BEGIN_ARRAY;
        if (isMultiDimensional) {
            reader.beginArray();
        }

        float x = (float) reader.nextDouble();
        float y = (float) reader.nextDouble();

        //We have to consume the rest of the elements otherwise endArray will crash.
        while (reader.hasNext()) {
            reader.skipValue();
        }

        if (isMultiDimensional) {
            reader.endArray();
        }

        // Each coordinate is divided by 100 and then multiplied by scale. For example, x 50 with
        // scale 2 becomes 1.0.
        return new FloatPair(x / 100 * scale, y / 100 * scale);
    }
}
