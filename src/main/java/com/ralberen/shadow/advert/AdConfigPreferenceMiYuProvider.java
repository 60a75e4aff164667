/*
 * Gives PreferencesProvider its authority, built from the app's package name plus a fixed suffix,
 * so each package gets an authority of its own.
 */
package com.ralberen.shadow.advert;

import com.cyralin.llibrary.utils.AppUtils;
import com.cyralin.llibrary.utils.cache.PreferencesProvider;

public class AdConfigPreferenceMiYuProvider extends PreferencesProvider {
    @Override
    public String getAuthorities() {
        return AppUtils.getPackageName() + ".providers.AdConfigPreferenceProvider";
    }
}
