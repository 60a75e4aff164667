package com.cyralin.llibrary.utils;

/**
 * Resources by id ({@link ResourceUtils}) under the name some callers use.
 */
public class ResourceHelper extends ResourceUtils {
}
