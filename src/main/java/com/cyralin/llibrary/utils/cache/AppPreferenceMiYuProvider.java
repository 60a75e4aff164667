/*
 * Supplies its parent class with an authority string built from the app's package name plus a
 * fixed suffix, computed once at class load.
 */
package com.cyralin.llibrary.utils.cache;

import com.cyralin.llibrary.utils.AppUtils;

/**
 * APP级别的 共享文件配置
 */
public class AppPreferenceMiYuProvider extends AbstractPreferencesProvider {
    public static final String AUTHORITIES = AppUtils.getPackageName() + ".MainPreferenceProvider";

    @Override
    public String getAuthorities() {
        return AUTHORITIES;
    }
}
