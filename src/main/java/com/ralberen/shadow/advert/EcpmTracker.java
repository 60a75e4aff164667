package com.ralberen.shadow.advert;

import com.cyralin.llibrary.utils.ContextUtils;
import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.ralberen.keyboard.core.LoginHelper;

/**
 * The eCPM of the ads shown, kept (the last one) in the process-shared preferences, and the
 * splash decisions built on it. Members never see splash ads.
 */
public class EcpmTracker {

    private static final String KEY_LAST_ECPM = "Business_ad_last_ecpm";

    public static void recordEcpm(String ecpm) {
        CacheHelper.putProcessString(ContextUtils.getContext(), KEY_LAST_ECPM, ecpm == null ? "" : ecpm);
    }

    /** A second splash ad is worth loading only after a shown ad that paid (eCPM above 0). */
    public static boolean isEcpmAllowed(String ecpm) {
        return parse(ecpm) > 0;
    }

    public static boolean isSplashEnabled() {
        return !LoginHelper.isVip();
    }

    private static double parse(String ecpm) {
        try {
            return Double.parseDouble(ecpm);
        } catch (Exception e) {
            return 0;
        }
    }
}
