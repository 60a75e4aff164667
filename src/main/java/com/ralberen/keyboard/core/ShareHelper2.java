package com.ralberen.keyboard.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.IBinder;

import com.cyralin.llibrary.utils.AppUtils;
import com.ralberen.biz.bean.AppCloudBean;
import com.ralberen.keyboard.activity.WebBaseMiYuAct;
import com.ralberen.keyboard.bean.PhraseVipGoodsBean;
import com.ralberen.keyboard.dialog.ExclusiveDialog;
import com.ralberen.keyboard.webview.PayResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The exclusive membership offer of one entrance: it loads the offer's goods, shows the offer
 * dialog and buys the first good with Alipay or WeChat. Members are never offered it.
 */
public class ShareHelper2 {

    public interface LoadCallback {
        void call();
    }

    public interface ActionCallback {
        /** The membership was bought. */
        void onFinish();

        /** The purchase is over, bought or not. */
        void onDismiss();
    }

    private final String entranceId;
    private PhraseVipGoodsBean bean;

    public ShareHelper2(String entranceId) {
        this.entranceId = entranceId;
    }

    /** Only non-members get the offer; over the keyboard only once privacy is agreed. */
    public static boolean isAllowed(boolean fromKeyboard) {
        return !LoginHelper.isVip() && (!fromKeyboard || AppUtils.isPrivacyAgreed());
    }

    public PhraseVipGoodsBean getBean() {
        return bean;
    }

    /** Loads the goods (goodsIds, else the cloud's offer goods); the callback runs on success. */
    public void load(final LoadCallback callback, String goodsIds) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        AppCloudBean.RetainPopup offer = UserManager.getUserInfo();
        String ids = goodsIds != null ? goodsIds : offer != null ? offer.goods_id : null;
        if (ids != null) {
            params.put("goods_ids", ids);
        }
        HttpManager.request(ApiUrls.VIP_GOODS_LIST, params, new HttpCallback<PhraseVipGoodsBean>() {
            @Override
            public void onSuccess(PhraseVipGoodsBean result) {
                bean = result;
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    /** Buys the first loaded good; the callback hears the outcome. */
    public void showDialog(final Activity activity, final boolean isAlipay, final ActionCallback callback, String from) {
        if (bean == null || bean.svip_goods_list == null || bean.svip_goods_list.isEmpty()) {
            if (callback != null) {
                callback.onDismiss();
            }
            return;
        }
        String entrance = from != null ? from : entranceId;
        new PaymentHelper().pay(activity, bean.svip_goods_list.get(0), new PayResult() {
            @Override
            public void onPayResult(String orderId, boolean isSuccess, String payType) {
                if (isSuccess && callback != null) {
                    callback.onFinish();
                }
            }
        }, isAlipay, entrance, new PaymentHelper.Callback() {
            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
    }

    /** Shows the offer dialog over the activity; confirming buys the offer. */
    public void show(final Activity activity, final boolean isAlipay, final ActionCallback callback,
                     DialogInterface.OnDismissListener dismissListener) {
        final ExclusiveDialog.Builder builder = new ExclusiveDialog.Builder(activity).create();
        builder.setOnDismissListener(dismissListener);
        builder.setListener(new ExclusiveDialog.Listener() {
            @Override
            public void onClose() {
            }

            @Override
            public void onResult(boolean isInitiative, ExclusiveDialog dialog) {
                load(new LoadCallback() {
                    @Override
                    public void call() {
                        showDialog(activity, isAlipay, callback, entranceId);
                    }
                }, null);
            }
        });
        builder.show();
    }

    /**
     * Builds the offer dialog over the keyboard window (token). With no activity to pay from,
     * confirming opens the entrance's membership store page.
     */
    public ExclusiveDialog buildDialog(final Context context, boolean isAlipay, IBinder token, ActionCallback callback) {
        ExclusiveDialog.Builder builder = new ExclusiveDialog.Builder(context).create();
        builder.setListener(new ExclusiveDialog.Listener() {
            @Override
            public void onClose() {
            }

            @Override
            public void onResult(boolean isInitiative, ExclusiveDialog dialog) {
                WebBaseMiYuAct.start(context, entranceId);
            }
        });
        builder.showWithToken(token);
        return builder.getDialog();
    }
}
