package com.ralberen.keyboard.adapter;

import com.ralberen.keyboard.bean.PhraseVipGoodsBean;

import java.util.List;

/**
 * The super-VIP gift dialog's goods: the super-VIP goods rows, with the goods read back by the
 * dialog as {@link #getGoodsList()}.
 */
public class SuperVipGiftGoodsAdapter extends SuperVipGoodsAdapter {

    public List<PhraseVipGoodsBean.SvipGoodsListBean> getGoodsList() {
        return getData();
    }
}
