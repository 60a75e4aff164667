package com.ralberen.keyboard.core;

import com.cyralin.llibrary.utils.ContextUtils;
import com.cyralin.llibrary.utils.cache.CacheHelper;

/**
 * <Pre>
 * 计数存储: named counters kept in the preferences shared by the app's processes.
 * </Pre>
 */
public class CounterStore {

    public static int getCount(String key) {
        return CacheHelper.getProcessInt(ContextUtils.getContext(), key, 0);
    }

    public static synchronized void increment(String key) {
        CacheHelper.putProcessInt(ContextUtils.getContext(), key, getCount(key) + 1);
    }
}
