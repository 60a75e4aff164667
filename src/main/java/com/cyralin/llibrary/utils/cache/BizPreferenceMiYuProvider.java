/*
 * Supplies its parent class with an authority string built from the app's package name plus a
 * distinct fixed suffix, computed once at class load.
 */
package com.cyralin.llibrary.utils.cache;

import com.cyralin.llibrary.utils.AppUtils;

/**
 * 广义的业务级别的 共享文件配置
 */
public class BizPreferenceMiYuProvider extends AbstractPreferencesProvider {
    public static final String AUTHORITIES = AppUtils.getPackageName() + ".BusinessPreferenceProvider";

    @Override
    public String getAuthorities() {
        return AUTHORITIES;
    }
}
