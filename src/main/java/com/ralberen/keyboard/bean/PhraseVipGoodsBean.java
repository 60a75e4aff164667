package com.ralberen.keyboard.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/** The membership goods: {svip_goods_list:[SvipGoodsListBean], vip_info:{is_shop_free_good}, kefu}. */
public class PhraseVipGoodsBean implements Serializable {
    public List<SvipGoodsListBean> svip_goods_list;
    public VipInfoBean vip_info;
    public String kefu;
    public String goods_ids;

    /** One good: {commodityId, commodityName, price, original_price, firstDiscountPrice, showId, custom}. */
    public static class SvipGoodsListBean implements Serializable, MultiItemEntity {
        public String commodityId;
        public String commodityName;
        public String price;
        public String original_price;
        public String firstDiscountPrice;
        public String showId;
        public CustomBean custom;
        /** How the list shows it: 1 the only good, 2 one of two, 3 one of more (set by the list's owner). */
        private transient int itemType;

        @Override
        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }
    }

    /** The good's own settings: svip_type ("8" lifetime, "9" gift), dingyue (subscription), is_trial, coupons and texts. */
    public static class CustomBean implements Serializable {
        public String svip_type;
        public String dingyue;
        public String is_trial;
        public String coupon_price;
        public String coupon_price_2;
        public String coupon_description;
        public String desc;
        public String hot_info;
        public String price;
        public String original_price;
        public String original_price_2;
        public String kefu;
    }

    /** {is_shop_free_good} */
    public static class VipInfoBean implements Serializable {
        public String is_shop_free_good;
    }
}
