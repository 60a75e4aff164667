/*
 * Decides whether a splash exposure may be shown, using a persisted total count, a persisted
 * "time,count" record of valid exposures for today, and a frequency rule from the cloud config.
 * canShowExposure first requires the total to reach afterNum. It then rejects if the last valid
 * exposure was within the interval (at least 10 s), or if today's count would go over maxNum. When
 * it passes, it saves the candidate count under a temporary key. commitTempCount turns that
 * temporary count into the valid record, with the current time, so it should follow a passing
 * canShowExposure. recordExposure counts every real exposure.
 */
package com.ralberen.keyboard.core;

import android.text.TextUtils;

import com.ralberen.biz.bean.AppCloudBean;
import com.ralberen.biz.bean.ad.OpenFrequencyItem;
import com.ralberen.shadow.ad.splash.exposure.bean.ExposureInfo;
import com.cyralin.llibrary.utils.LLibrary;
import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.cyralin.llibrary.utils.text.StringUtils;

/**
 * desc: 闪屏逻辑控制器
 */
public class SplashExposureLimiter {


    /**
     * Built once from the cloud config and reused. While it is still null, each call to
     * getExposureInfo reads the config again.
     */
    private static ExposureInfo cachedExposureInfo;

    /// 闪屏曝光控制机制
    /*-----------------------------------------------------------------*/
    //总曝光次数
    private static final String EXPOSURE_RECORD_SPLASH_TOTAL_COUNT = "Business_key_adv_splash_real_time_num";
    //已有的有效曝光次数
    private static final String EXPOSURE_RECORD_SPLASH_VALID_COUNT = "Business_key_adv_splash_valid_time_num";
    //临时有效曝光次数，在 commitTempCount 时同步到 EXPOSURE_RECORD_SPLASH_VALID_COUNT
    private static final String EXPOSURE_RECORD_SPLASH_VALID_TEMP_COUNT = "Business_key_adv_splash_valid_temp_num";

    /**
     * 总曝光次数累加, 每次真实的曝光都要累加
     */
    public static void recordExposure() {
        CounterStore.increment(EXPOSURE_RECORD_SPLASH_TOTAL_COUNT);
    }

    /**
     * 当前曝光最大次数等信息
     *
     * @return 是否满足规则
     */
    public static boolean canShowExposure() {
        int exposeTotalTimes = CounterStore.getCount(EXPOSURE_RECORD_SPLASH_TOTAL_COUNT);
        ExposureInfo exposureInfo = getExposureInfo();
        // With no rule configured, nothing is shown.
        if (null == exposureInfo) return false;
        //在一定时间内的曝光次数
        if (exposeTotalTimes >= exposureInfo.getAfterNum()) {
            // Stored as "lastTimeMillis,count". It is empty until commitTempCount has saved a
            // record.
            String preClearValidBuff = CacheHelper.getProcessString(LLibrary.getContext(), EXPOSURE_RECORD_SPLASH_VALID_COUNT, "");
            //通过时间和数量来校验是否满足最大曝光次数
            long lastTimeMS = 0;
            // Defaults for an empty or malformed record: first exposure of the day, with no last
            // time.
            int exposureTimes = 1;
            final long currentTimeMillis = System.currentTimeMillis();
            if (!TextUtils.isEmpty(preClearValidBuff)) {
                String[] bufArray = preClearValidBuff.split(",");
                if (bufArray.length == 2) {
                    lastTimeMS = Long.valueOf(bufArray[0]);
                    // A record from an earlier day starts the count again at 1.
                    if (!DateUtils.isToday(lastTimeMS)) {
                        exposureTimes = 1;
                    } else {
                        exposureTimes = StringUtils.toInt(bufArray[1]) + 1;
                    }
                }
            }
            // Example: an interval of 5000 ms is raised to 10000 ms, while 30000 ms stays as it
            // is.
            long prioritySpaceTime = Math.max(exposureInfo.getInterval(), 10000L);// 这里做一个 10秒的保护期间
            // The currentTimeMillis > lastTimeMS check means a clock set back before the last
            // record does not block the exposure.
            if (lastTimeMS > 0 && currentTimeMillis > lastTimeMS && (currentTimeMillis - lastTimeMS) < prioritySpaceTime) {
                return false;
            } else if (exposureTimes > exposureInfo.getMaxNum()) {
                return false;
            } else {
                // Only the temporary key is written here. The valid record stays unchanged until
                // commitTempCount runs.
                CacheHelper.putProcessInt(LLibrary.getContext(), EXPOSURE_RECORD_SPLASH_VALID_TEMP_COUNT, exposureTimes);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 更新有效曝光次数和时间
     */
    public static void commitTempCount() {
        final int tempCount = CacheHelper.getProcessInt(LLibrary.getContext(), EXPOSURE_RECORD_SPLASH_VALID_TEMP_COUNT, 0);
        // A temporary count of 0 means no pending pass, so nothing is written.
        if (tempCount > 0) {
            CacheHelper.putProcessString(LLibrary.getContext(), EXPOSURE_RECORD_SPLASH_VALID_COUNT, System.currentTimeMillis() + "," + tempCount);
            CacheHelper.putProcessInt(LLibrary.getContext(), EXPOSURE_RECORD_SPLASH_VALID_TEMP_COUNT, 0);
        }

    }

    /**
     * 获取曝光限制信息
     */
    public static ExposureInfo getExposureInfo() {
        if (null != cachedExposureInfo) {
            return cachedExposureInfo;
        }

        AppCloudBean appCloudBean = UserManager.INSTANCE.getAppCloudBean();
        OpenFrequencyItem openFrequencyItem = null;
        if (appCloudBean != null) {
            openFrequencyItem = appCloudBean.getOpenExposureAdvFrequency();
        }
        if (openFrequencyItem != null) {
            try {
                String type = openFrequencyItem.getType();// 类型
                int number = openFrequencyItem.getNumber();// 初始次数
                int cap = openFrequencyItem.getCap();//频率
                // Multiplied by 1000 so the interval is in milliseconds, the same unit as
                // currentTimeMillis.
                long interval = openFrequencyItem.getInterval() * 1000L;
                // The rule is cached only with a non-empty type and a cap of 0 or more. Otherwise
                // the cache stays null and canShowExposure returns false.
                if (!TextUtils.isEmpty(type) && cap >= 0) {
                    if (cachedExposureInfo == null) {
                        cachedExposureInfo = new ExposureInfo();
                    }
                    cachedExposureInfo.setMaxNum(cap);
                    cachedExposureInfo.setInterval(interval);
                    cachedExposureInfo.setAfterNum(number);
                }
            } catch (Exception e) {
            }
        }
        return cachedExposureInfo;
    }
}
