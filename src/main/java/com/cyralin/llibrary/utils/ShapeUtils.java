package com.cyralin.llibrary.utils;

/**
 * Drawables made in code ({@link DrawableUtils}) under the name some callers use.
 */
public class ShapeUtils extends DrawableUtils {
}
