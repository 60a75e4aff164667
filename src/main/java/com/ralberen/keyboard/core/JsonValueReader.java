package com.ralberen.keyboard.core;

import android.util.JsonReader;

import java.io.IOException;

/** Reads one value of an animation's JSON, scaling its lengths by {@code scale}. */
public interface JsonValueReader {
    Object read(JsonReader reader, float scale) throws IOException;
}
