/*
 * Holds fixed build settings and shared sentinel values, such as -1 for an invalid id, as
 * compile-time constants.
 */
package com.ralberen.keyboard.core;

public final class AppConstants {
    public static final String FLAVOR = "";
    public static final String BUILD_TYPE = "release";
    public static final String EMPTY_SUFFIX = "";
	public static final int INVALID_ID = -1;
	public static final boolean DEBUG = false;
	public static final String RX_ANDROID_MODULE = "rx.android";
}
