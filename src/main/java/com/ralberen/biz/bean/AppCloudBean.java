package com.ralberen.biz.bean;

import com.ralberen.biz.bean.ad.OpenFrequencyItem;

import java.io.Serializable;
import java.util.List;

/**
 * The server's cloud configuration of the app ("app cloud"): switches, goods ids, quotas and
 * phrase tabs. Field names are the reply's JSON keys; an absent key leaves its switch off.
 */
public class AppCloudBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /** "1" for a new user, for whom the new-user offers show. */
    public String is_new_user;
    /** "1" when the account is outside the mainland. */
    public String is_overseas;
    /** "0" ordinary, "1" and "2" the guide's user groups. */
    public String user_type;
    /** "1" when the membership agreement box starts checked. */
    public String agreement_checked;
    /** "1" selects the newer layout of the phrase guide and pay dialogs. */
    public String new_version;
    /** "1" selects the second phrase-bullet guide. */
    public String bullet_v2;
    /** "1" shows the Qixi sale banner. */
    public String qixi_banner;
    /** "1" offers the new-user free gift. */
    public String free_gift;
    /** "1" turns on content logging. */
    public String debug;
    /** Keyboard layout that the guide popups target. */
    public String keyboard_type;
    /** Text of the font-suggestion bubble. */
    public String user_experience_text;
    /** Avatars a logged-out user may save by watching a video. */
    public int avatar_save_limit;
    public PopupGoodsBean popup_goods;
    public MemberGoods member_goods;
    public VipUpgrade vip_upgrade;
    public SecondRetain second_retain;
    public RetainPopup retain_popup;
    public List<EmojiTab> emoji_tabs;
    public List<InterstitialAdBean> interstitial_list;
    public OpenFrequencyItem open_exposure_adv_frequency;
    public OpenFrequencyItem expired_insert_screen;
    public GameKeyBoardCloudBean game_keyboard_config_cloud;

    public OpenFrequencyItem getOpenExposureAdvFrequency() {
        return open_exposure_adv_frequency;
    }

    public GameKeyBoardCloudBean getGame_keyboard_config_cloud() {
        return game_keyboard_config_cloud;
    }

    /** Goods of the membership offers: the paid set and the free-trial set. */
    public static class MemberGoods implements Serializable {
        public String goods_ids;
        public String goods_ids_free;
    }

    /** The upgrade offer shown after a purchase. */
    public static class VipUpgrade implements Serializable {
        public String onoff;
        public String goods_ids;
    }

    /** The retention offer after a declined purchase. */
    public static class SecondRetain implements Serializable {
        public boolean second_retain_onoff;
    }

    /** The repeated VIP offer: its goods, the window (s) and the shows allowed in it. */
    public static class RetainPopup implements Serializable {
        public String goods_id;
        public String time;
        public String num;
    }

    /** One phrase tab: type "1" holds phrases. */
    public static class EmojiTab implements Serializable {
        private String id;
        private String name;
        private String type;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }
}
