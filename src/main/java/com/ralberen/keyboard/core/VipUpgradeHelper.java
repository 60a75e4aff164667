package com.ralberen.keyboard.core;

import android.app.Activity;

import com.ralberen.keyboard.bean.PhraseVipGoodsBean;
import com.ralberen.keyboard.dialog.VipUpgradeDialog;

/**
 * Upgrades or renews a membership: loads the offered goods and buys the first of them with
 * Alipay or WeChat. A bought upgrade closes the upgrade dialog that asked for it.
 */
public class VipUpgradeHelper {

    public interface PurchaseCallback {
        void call();
    }

    private final Activity activity;
    private PhraseVipGoodsBean goodsBean;

    public VipUpgradeHelper(Activity activity) {
        this.activity = activity;
    }

    public PhraseVipGoodsBean getGoodsBean() {
        return goodsBean;
    }

    /** Loads the goods of goodsIds; the callback runs once they are in. */
    public void queryGoods(final PurchaseCallback callback, String goodsIds) {
        final ShareHelper2 offer = new ShareHelper2("");
        offer.load(new ShareHelper2.LoadCallback() {
            @Override
            public void call() {
                goodsBean = offer.getBean();
                if (callback != null) {
                    callback.call();
                }
            }
        }, goodsIds);
    }

    /** Buys the first good of goodsIds for entranceId; dialog, when given, closes once bought. */
    public void purchase(final boolean isAlipay, String goodsIds, final String entranceId,
                         final VipUpgradeDialog.VipUpgradeDialogBuilder dialog) {
        final ShareHelper2 offer = new ShareHelper2(entranceId);
        offer.load(new ShareHelper2.LoadCallback() {
            @Override
            public void call() {
                offer.showDialog(activity, isAlipay, new ShareHelper2.ActionCallback() {
                    @Override
                    public void onFinish() {
                        if (dialog != null) {
                            dialog.dismissWithAnimation();
                        }
                    }

                    @Override
                    public void onDismiss() {
                    }
                }, entranceId);
            }
        }, goodsIds);
    }
}
