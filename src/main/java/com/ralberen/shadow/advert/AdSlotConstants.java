/*
 * Holds the string codes passed as the code argument of the ad helpers, for example
 * INSERT_NORMAL_SLOT, which InterstitialAdHelper.showInsertAd hands to launchInterstitialActivity.
 */
package com.ralberen.shadow.advert;

/**
 * 广告代码位常量集合。
 */
public class AdSlotConstants {

    /**
     * OPEN_SLOT_A and OPEN_SLOT_B hold the same value, so any code that compares codes or keys a
     * map by them cannot tell the two apart.
     */
    public static final String OPEN_SLOT_A = "open";
    public static final String OPEN_SLOT_B = "open";

    public static final String TXZZJLSP_SLOT = "txzzjlsp";
    public static final String WLTCJLSP_SLOT = "wltcjlsp";
    public static final String JPFLTCJLSP_SLOT = "jpfltcjlsp";
    public static final String ZCXFLTCJLSP_SLOT = "zcxfltcjlsp";
    public static final String JPFLTCWCJLSP_SLOT = "jpfltcwcjlsp";
    public static final String ZCXFLTCWCJLSP_SLOT = "zcxfltcwcjlsp";
    public static final String ALFXJLSP_SLOT = "alfxjlsp";
    public static final String LAXJJLSP_SLOT = "laxjjlsp";

    public static final String ZKYCJLSP_SLOT = "zkycjlsp";

    public static final String SZALJLSP_SLOT = "szaljlsp";
    public static final String KTHYJLSP_SLOT = "kthyjlsp";
    public static final String XFC_JLSP_SLOT = "xfc-jlsp";

    public static final String WODEXXL_SLOT = "wodexxl";
    public static final String SYXXL_SLOT = "syxxl";

    public static final String PYQJLSP_SLOT = "pyqjlsp";

    /**
     * All six BIG_NORMAL_SLOT constants equal "bignormal". Picking any of them yields the same
     * code at runtime, so a lookup or comparison by value treats them as one slot.
     */
    public static final String BIG_NORMAL_SLOT_A = "bignormal";
    public static final String BIG_NORMAL_SLOT_B = "bignormal";
    public static final String BIG_NORMAL_SLOT_C = "bignormal";
    public static final String BIG_NORMAL_SLOT_D = "bignormal";
    public static final String BIG_NORMAL_SLOT_E = "bignormal";
    public static final String BIG_NORMAL_SLOT_F = "bignormal";

    public static final String REWARD_VIDEO_CK_JS_SLOT = "rewardvideockjs";
    public static final String REWARD_VIDEO_JSTL_SLOT = "rewardvideojstl";
    /**
     * The four REWARD_VIDEO_NORMAL_SLOT constants likewise share one value and are interchangeable
     * at runtime.
     */
    public static final String REWARD_VIDEO_NORMAL_SLOT_A = "rewardvideonormal";
    public static final String REWARD_VIDEO_NORMAL_SLOT_B = "rewardvideonormal";
    public static final String REWARD_VIDEO_NORMAL_SLOT_C = "rewardvideonormal";
    public static final String REWARD_VIDEO_NORMAL_SLOT_D = "rewardvideonormal";
    public static final String REWARD_VIDEO_PPQL_SLOT = "rewardvideoppql";

    /**
     * The remaining constants each have a distinct value, and XFC_JLSP_SLOT is the only one whose
     * value contains a hyphen.
     */
    public static final String SECOND_OPEN_SLOT = "secondopen";
    public static final String BIG_NDJFH_SLOT = "bigndjfh";
    public static final String BIG_WZJFH_SLOT = "bigwzjfh";
    public static final String BIG_HYPFH_SLOT = "bighypfh";
    public static final String BIG_HBFD_SLOT = "bighbfd";
    public static final String INSERT_BARRAGE_SLOT = "insertbarrage";
    /**
     * Used by InterstitialAdHelper.showInsertAd as the code for launching the interstitial
     * activity.
     */
    public static final String INSERT_NORMAL_SLOT = "insertnormal";
    public static final String ZCX_SLOT = "zcx";
    public static final String SECOND_BIG_NORMAL_SLOT = "secondbignormal";
    public static final String LASPJLSP_SLOT = "laspjlsp";
    public static final String LASPCP_SLOT = "laspcp";
    public static final String ALFXCP_SLOT = "alfxcp";
    public static final String SZALCP_SLOT = "szalcp";
    public static final String GNQHCP_SLOT = "gnqhcp";
    public static final String PYQCP_SLOT = "pyqcp";
    public static final String LAYPCP_SLOT = "laypcp";
    public static final String LAYPJLSP_SLOT = "laypjlsp";
    public static final String LAXJCP_SLOT = "laxjcp";
}
