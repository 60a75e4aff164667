/*
 * Checks AppConfig's article unlock quota, and AppConstants' payment choice and price text for VIP
 * goods. The quota starts at zero without cloud config, and markSuccess and setFlag change it for
 * one tag only.
 */
package com.ralberen.keyboard.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralberen.keyboard.bean.PhraseVipGoodsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeatureFlagsTest {

    /** Without the cloud config nothing is unlocked for free; a watched video grants articles. */
    @Test
    public void articlesUnlockOnlyThroughTheGrantedQuota() {
        String tag = "key_article_example_parent_id";
        // Without cloud config every check is off and the quota is zero.
        assertFalse(AppConfig.isEnabled());
        assertFalse(AppConfig.isFullAccess());
        assertFalse(AppConfig.FeatureFlags.isEnabled(tag));
        assertEquals(0, AppConfig.FeatureFlags.getSearchNum(tag));
        assertFalse(AppConfig.FeatureFlags.isUnlocked(tag, "12"));

        // After one markSuccess and two setFlag calls with the same id, the quota reads 3 and the
        // used count 1: the repeated id counts once.
        AppConfig.FeatureFlags.markSuccess(tag);
        AppConfig.FeatureFlags.setFlag(tag, "12");
        AppConfig.FeatureFlags.setFlag(tag, "12");
        assertEquals(3, AppConfig.FeatureFlags.getSearchNum(tag));
        assertEquals(1, AppConfig.FeatureFlags.getUsed(tag));
        assertTrue(AppConfig.FeatureFlags.isUnlocked(tag, "12"));
        // "1" stays locked though it is a prefix of "12", so ids match exactly; another tag shares
        // nothing with this one.
        assertFalse(AppConfig.FeatureFlags.isUnlocked(tag, "1"));
        assertFalse(AppConfig.FeatureFlags.isUnlocked("key_article_analysis_parent_id", "12"));
    }

    /** WeChat pays one-off goods only; the monthly subscription and unknown goods go to Alipay. */
    @Test
    public void wechatPaysOnlyOneOffGoods() {
        PhraseVipGoodsBean.SvipGoodsListBean goods = new PhraseVipGoodsBean.SvipGoodsListBean();
        // Goods with no custom part, or with svip_type "1", are not WeChat-payable; svip_type "8"
        // is.
        assertFalse(AppConstants.supportsWxPay(goods));
        goods.custom = new PhraseVipGoodsBean.CustomBean();
        goods.custom.svip_type = "1";
        assertFalse(AppConstants.supportsWxPay(goods));
        goods.custom.svip_type = "8";
        assertTrue(AppConstants.supportsWxPay(goods));

        goods.price = "30";
        goods.firstDiscountPrice = "9.9";
        // A first-discount price of 9.9 under a price of 30 is shown; with both at 30 the text is
        // "30".
        assertEquals("9.9", AppConstants.getPriceText(goods));
        goods.firstDiscountPrice = "30";
        assertEquals("30", AppConstants.getPriceText(goods));
    }
}
