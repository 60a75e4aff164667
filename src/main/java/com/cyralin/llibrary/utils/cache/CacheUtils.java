package com.cyralin.llibrary.utils.cache;

/**
 * The shared preference stores ({@link CacheHelper}) under the name some callers use.
 */
public class CacheUtils extends CacheHelper {
}
