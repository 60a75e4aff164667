package com.cyralin.llibrary.utils.cache;

/**
 * Parent of the app's own preference providers (Main_ and Business_ stores); the work is in
 * {@link PreferencesProvider}.
 */
public abstract class AbstractPreferencesProvider extends PreferencesProvider {
}
