package com.ralberen.keyboard.core;

import com.cyralin.llibrary.utils.ContextUtils;
import com.cyralin.llibrary.utils.cache.CacheHelper;

/**
 * <Pre>
 * 定位缓存: the user's province and city as the server last named them, shared by the app's
 * processes.
 * </Pre>
 */
public class LocationPrefs {
    private static final String KEY_PROVINCE = "Main_location_province";
    private static final String KEY_CITY = "Main_location_city";

    /** The province, or "" when none is known. */
    public static String getProvince() {
        return CacheHelper.getProcessString(ContextUtils.getContext(), KEY_PROVINCE, "");
    }

    public static void setProvince(String province) {
        CacheHelper.putProcessString(ContextUtils.getContext(), KEY_PROVINCE, province);
    }

    /** The city, or "" when none is known. */
    public static String getCity() {
        return CacheHelper.getProcessString(ContextUtils.getContext(), KEY_CITY, "");
    }

    public static void setCity(String city) {
        CacheHelper.putProcessString(ContextUtils.getContext(), KEY_CITY, city);
    }
}
