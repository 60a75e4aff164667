/*
 * Drives the VIP purchase flow and a pair of retention dialogs for a host activity. loadVipGoods
 * caches the goods list in vipGoods, and showPurchaseDialog either uses that cache or loads it
 * first before ordering the first svip goods. createOrder asks the server for an Alipay or WeChat
 * order, launches payment through PayModel, and then shows a success dialog or a pay-again flow.
 * tryShowSecondaryVipDialog limits its dialog by counts and timestamps kept in the process cache,
 * and dismissing that dialog chains into showSecondaryVipDialog.
 */
package com.ralberen.keyboard.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ralberen.biz.bean.ZYAccountInfo;
import com.ralberen.keyboard.activity.base.BaseActivity;
import com.ralberen.keyboard.bean.PayOrderBean;
import com.ralberen.keyboard.bean.PayOrderContentBean;
import com.ralberen.keyboard.bean.PayOrderWechatBean;
import com.ralberen.keyboard.bean.PhraseVipGoodsBean;
import com.ralberen.keyboard.constants.AppConstants;
import com.ralberen.keyboard.dialog.PayFailDialog;
import com.ralberen.keyboard.dialog.PaySuccessDialog;
import com.ralberen.keyboard.dialog.VipSecondAgainDialog;
import com.ralberen.keyboard.webview.PayModel;
import com.ralberen.keyboard.webview.PayOrderModel;
import com.ralberen.keyboard.webview.PayResult;
import com.cyralin.llibrary.utils.AppUtils;
import com.cyralin.llibrary.utils.JsonUtils;
import com.cyralin.llibrary.utils.ToastUtils;
import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.cyralin.llibrary.utils.text.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class VipPurchaseManager {

    /**
     * Invoked only after the goods list loads successfully; a failed load never calls it.
     */
    public interface Callback2 {
        void call();
    }

    /**
     * Host used for the progress dialog (showDialog/dismissDialog), for finishing checks and as
     * the context for every dialog shown here.
     */
    BaseActivity activity;
    private PayOrderModel payClient;
    private PhraseVipGoodsBean vipGoods;
    /**
     * Time of the last order request or order response, used by createOrder to drop calls that
     * arrive within 1000 ms.
     */
    private long lastPayTime;

    public VipPurchaseManager(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Holds the secondary dialog while it exists; it is cleared on dismiss, so the next
     * tryShowSecondaryVipDialog builds a fresh one.
     */
    VipSecondAgainDialog.VipDialogBuilder vipDialogBuilder;

    public PhraseVipGoodsBean getVipGoods() {
        return vipGoods;
    }

    /**
     * Requests type "1" goods, adding goods_ids from the user info when present. On success the
     * response replaces vipGoods before the callback runs. On failure only the progress dialog is
     * dismissed.
     */
    public void loadVipGoods(Callback2 callback) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        if (UserManager.INSTANCE.getUserInfo() != null) {
            map.put("goods_ids", UserManager.INSTANCE.getUserInfo().goods_id);
        }
        HttpManager.request(ApiUrls.VIP_GOODS_LIST, map, new HttpCallback<PhraseVipGoodsBean>() {
            @Override
            public void onSuccess(PhraseVipGoodsBean response) {
                vipGoods = response;
                if (callback != null) {
                    callback.call();
                }
            }

            @Override
            public void onFailure(String errno, String msg) {
                if (!AppUtils.isActivityFinishing(activity)) {
                    activity.dismissDialog();
                }
            }
        });
    }

    /**
     * Opens the progress dialog first, so every later path is expected to dismiss it. The
     * PayResult passed on closes both the given dialog and the progress dialog, but only while the
     * activity is alive.
     */
    public void showPurchaseDialog(boolean isAlipay, Dialog dialog) {
        activity.showDialog();
        if (vipGoods != null) {
            createOrder(vipGoods.svip_goods_list.get(0),  new PayResult() {
                @Override
                public void onPayResult(@NotNull String entranceId, boolean isPaySuccess, @NotNull String errMsg) {
                    if (!AppUtils.isActivityFinishing(activity)) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        activity.dismissDialog();
                    }
                }
            }, isAlipay, "ecwltc");
        } else {
            loadVipGoods(new Callback2() {
                @Override
                public void call() {
                    // Runs only after loadVipGoods has stored the response in vipGoods, so the
                    // same first-goods choice applies as in the cached branch.
                    createOrder(vipGoods.svip_goods_list.get(0), new PayResult() {
                        @Override
                        public void onPayResult(@NotNull String entranceId, boolean isPaySuccess, @NotNull String errMsg) {
                            if (!AppUtils.isActivityFinishing(activity)) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                activity.dismissDialog();
                            }
                        }
                    },isAlipay, "ecwltc");
                }
            });
        }
    }

    /**
     * 根据用户选择的商品，支付方式（支付宝或微信）创建支付订单。
     *
     * @param goods 待支付的商品
     * @param isAlipay 为true表示使用支付宝支付，否则使用微信支付
     */
    private void createOrder(
            PhraseVipGoodsBean.SvipGoodsListBean goods,
            PayResult payResultCallback,
            boolean isAlipay,
            String entranceId
    ) {
        // Returns without dismissing the progress dialog that showPurchaseDialog opened.
        if (goods == null || activity == null || AppUtils.isActivityFinishing(activity)) {
            return;
        }
        // WeChat payment needs the WeChat app installed; Alipay skips this check.
        if (!isAlipay && !AppConstants.INSTANCE.isWechatInstalled()) {
            ToastUtils.show("您未安装微信，请安装后再支付");
            if (!AppUtils.isActivityFinishing(activity)) {
                activity.dismissDialog();
            }
            return;
        }
        // Debounce. Example: with lastPayTime at 10,000 ms, a call at 10,600 ms gives 600 < 1000
        // and is dropped. A pay-again retry within a second of the order response is dropped the
        // same way, because onSuccess also refreshes lastPayTime.
        if (System.currentTimeMillis() - lastPayTime < 1000L) {
            return;
        }
        lastPayTime = System.currentTimeMillis();
        Map<String, String> params = new HashMap<>();
        params.put("commodityId", goods.commodityId);
        params.put("payment", isAlipay? "ALIPAY" : "WXPAY");
        params.put("show_id", String.valueOf(goods.showId));
        params.put("entranceId", entranceId);
        // Alipay sends is_trial, taken from goods.custom.is_trial or defaulting to "0". WeChat
        // sends no is_trial at all, so the trial flag passed to pay is false on that path.
        final String trialValue;
        if (isAlipay) {
            if (goods.custom != null && !TextUtils.isEmpty(goods.custom.is_trial)) {
                trialValue = goods.custom.is_trial;
            } else {
                trialValue = "0";
            }
            params.put("is_trial", trialValue);
        } else {
            trialValue = "";
        }
        // Created lazily and reused for later orders and retries.
        if (payClient == null) {
            payClient = new PayOrderModel();
        }
        if (isAlipay) {
            payClient.getAlipay(ApiUrls.CREATE_ORDER, params, new HttpCallback<PayOrderBean>() {
                @Override
                public void onSuccess(PayOrderBean response) {
                    lastPayTime = System.currentTimeMillis();
                    if (activity == null || AppUtils.isActivityFinishing(activity)) {
                        return;
                    }
                    if (response == null) {
                        return;
                    }
                    try {
                        String payContent;
                        // For a trial order ("1") the payContent string is JSON, and the actual
                        // content is taken from its content field. Otherwise it is passed on as
                        // is.
                        if (isAlipay && "1".equals(trialValue)) {
                            PayOrderContentBean orderContentBean = JsonUtils.fromJson(response.payContent, PayOrderContentBean.class);
                            payContent = orderContentBean.content;
                        } else {
                            payContent = response.payContent;
                        }
                        // Pay model "2" is chosen for Alipay and "1" for WeChat. The goods'
                        // dingyue value, the trial flag, the content and the order id go to pay
                        // under the "ecwltc" entrance.
                        PayModel.Companion.generalPayModel(isAlipay? "2" : "1")
                                .pay(activity, goods.custom.dingyue, "1".equals(params.get("is_trial")), payContent, response.orderId, "ecwltc", new PayResult() {
                                    @Override
                                    public void onPayResult(@NotNull String entranceId, boolean isPaySuccess, @NotNull String errMsg) {
                                        if (isPaySuccess) {
                                            // Account info is refreshed before the success dialog
                                            // appears. payResultCallback runs only when that
                                            // dialog is dismissed, so the caller's cleanup waits
                                            // for the user. On this Alipay path the progress
                                            // dialog is left for that callback to close.
                                            LoginHelper.getAccountInfo(new LoginHelper.AccountInfoCallback<ZYAccountInfo>(){
                                                @Override
                                                public void onResult(ZYAccountInfo accountInfo) {
                                                    if (AppUtils.isActivityFinishing(activity)) return;
                                                    // An svip_type of "8" selects the lifetime-member
                                                    // label; any other value selects the super-member
                                                    // label.
                                                    String vipName = "8".equals(goods.custom.svip_type) ? "终生会员" : "超级会员";
                                                    PaySuccessDialog.Builder builder = new PaySuccessDialog.Builder(activity);
                                                    builder.create(vipName).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(DialogInterface dialog) {
                                                            payResultCallback.onPayResult(entranceId, isPaySuccess, errMsg);
                                                        }
                                                    });
                                                    builder.show();
                                                    // A failed refresh (null info) still shows the
                                                    // success dialog and adds a toast.
                                                    if (accountInfo == null) {
                                                        ToastUtils.show("刷新用户数据失败，请稍后再刷新");
                                                    }
                                                }
                                            });
                                        } else {
                                            // On failure payResultCallback is not called. Choosing
                                            // pay-again re-enters createOrder with the same goods,
                                            // callback and payment method but the listener's
                                            // entranceId. Closing only dismisses the progress
                                            // dialog.
                                            AppInstallChecker.check(activity, new PayFailDialog.Builder.OnPayAgainListener() {
                                                @Override
                                                public void onAgain(@NotNull String entranceId) {
                                                    createOrder(goods, payResultCallback, isAlipay, entranceId);
                                                }

                                                @Override
                                                public void onClose() {
                                                    activity.dismissDialog();
                                                }
                                            });
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        // Also catches failures from parsing the JSON or from a null goods.custom,
                        // and turns them into a retry toast.
                        if (!AppUtils.isActivityFinishing(activity)) {
                            activity.dismissDialog();
                        }
                        ToastUtils.show("支付失败，请重新支付");
                    }
                }

                @Override
                public void onFailure(String errno, String msg) {
                    // Shows the server's message as is.
                    if (AppUtils.isActivityFinishing(activity)) return;
                    activity.dismissDialog();
                    ToastUtils.show(msg);
                }
            });
        } else {
            payClient.getWxPay(ApiUrls.CREATE_ORDER, params, new HttpCallback<PayOrderWechatBean>() {
                @Override
                public void onSuccess(PayOrderWechatBean response) {
                    lastPayTime = System.currentTimeMillis();
                    if (activity == null || AppUtils.isActivityFinishing(activity)) return;
                    if (response == null) return;
                    try {
                        // The WeChat payContent arrives as an object and is serialized back to
                        // JSON text for PayModel.
                        String payContent = JsonUtils.toJson(response.payContent);
                        PayModel.Companion.generalPayModel(isAlipay? "2" : "1")
                                .pay(activity, goods.custom.dingyue, "1".equals(params.get("is_trial")), payContent, response.orderId, "ecwltc", new PayResult() {
                                    @Override
                                    public void onPayResult(@NotNull String entranceId, boolean isPaySuccess, @NotNull String errMsg) {
                                        if (isPaySuccess) {
                                            LoginHelper.getAccountInfo(new LoginHelper.AccountInfoCallback<ZYAccountInfo>(){
                                                @Override
                                                public void onResult(ZYAccountInfo accountInfo) {
                                                    if (AppUtils.isActivityFinishing(activity)) return;
                                                    // Unlike the Alipay path, the progress dialog is
                                                    // dismissed here, before the success dialog shows.
                                                    activity.dismissDialog();
                                                    String vipName = "8".equals(goods.custom.svip_type) ? "终生会员" : "超级会员";
                                                    PaySuccessDialog.Builder builder = new PaySuccessDialog.Builder(activity);
                                                    builder.create(vipName).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(DialogInterface dialog) {
                                                            payResultCallback.onPayResult(entranceId, isPaySuccess, errMsg);
                                                        }
                                                    });
                                                    builder.show();
                                                    if (accountInfo == null) {
                                                        ToastUtils.show("刷新用户数据失败，请稍后再刷新");
                                                    }
                                                }
                                            });
                                        } else {
                                            AppInstallChecker.check(activity, new PayFailDialog.Builder.OnPayAgainListener() {
                                                @Override
                                                public void onAgain(@NotNull String entranceId) {
                                                    createOrder(goods, payResultCallback, isAlipay, entranceId);
                                                }

                                                @Override
                                                public void onClose() {
                                                    activity.dismissDialog();
                                                }
                                            });
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        // Unlike the Alipay catch, this dismisses without checking whether the
                        // activity is finishing.
                        activity.dismissDialog();
                        ToastUtils.show("支付失败，请重新支付");
                    }
                }

                @Override
                public void onFailure(String errno, String msg) {
                    if (AppUtils.isActivityFinishing(activity)) return;
                    activity.dismissDialog();
                    ToastUtils.show(msg);
                }
            });
        }
    }

    /**
     * Returns true when the dialog is shown now or is already showing. It returns false when there
     * is no user info, when the user is logged in, or when the show count has reached the
     * configured num.
     */
    public boolean tryShowSecondaryVipDialog() {
        if (UserManager.INSTANCE.getUserInfo() == null) {
            return false;
        }
        long showTime = StringUtils.toLong(CacheHelper.getProcessString(AppUtils.getContext(), "Business_vip_second_again_show_time", "0"));
        int showCount = StringUtils.toInt(CacheHelper.getProcessString(AppUtils.getContext(), "Business_vip_second_again_show_count", "0"));
        // The user info's time is a window in seconds, counted from the first show stored in the
        // cache. Once that window has passed, the count restarts. Example: time "86400" and num
        // "2" allow two shows, a third call within a day fails 2 <= 2, and after 86400 s the count
        // is 0 again.
        if (System.currentTimeMillis() - showTime > StringUtils.toLong(UserManager.INSTANCE.getUserInfo().time) * 1000L) {
            showCount = 0;
        }
        if (LoginHelper.isLogin() || UserManager.INSTANCE.getUserInfo() == null || StringUtils.toInt(UserManager.INSTANCE.getUserInfo().num) <= showCount) {
            return false;
        }
        if (vipDialogBuilder == null) {
            // The builder's create receives this manager. On dismiss the reference is dropped
            // before the second retention dialog is attempted.
            vipDialogBuilder = new VipSecondAgainDialog.VipDialogBuilder(activity).create(VipPurchaseManager.this);
            vipDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    vipDialogBuilder = null;
                    showSecondaryVipDialog();
                }
            });
        }
        // A dialog that is already showing is neither recounted nor reshown, yet the method still
        // returns true.
        if (!vipDialogBuilder.isDialogShowing()) {
            // The window start is rewritten only on the first show after a reset, so later shows
            // don't extend the window.
            if (showCount == 0) {
                CacheHelper.putProcessString(AppUtils.getContext(), "Business_vip_second_again_show_time", String.valueOf(System.currentTimeMillis()));
            }
            showCount++;
            CacheHelper.putProcessString(AppUtils.getContext(), "Business_vip_second_again_show_count", String.valueOf(showCount));
            vipDialogBuilder.show();
        }
        return true;
    }

    private void showSecondaryVipDialog(){
        // Runs only when a second config exists and its second_retain_onoff flag is on.
        if (UserManager.INSTANCE.getSecondConfig() != null && UserManager.INSTANCE.getSecondConfig().second_retain_onoff) {

            int onceAYearSecondRetainShowCount = StringUtils.toInt(CacheHelper.getProcessString(AppUtils.getContext(),
                    "Business_vip_second_again_one_show_count", "0"));
            // Compares the stored last-show time with today. A stored "0", or any earlier day,
            // resets the count to 0, so the count is per calendar day.
            boolean once = DateUtils.isToday(
                    StringUtils.toLong(CacheHelper.getProcessString(AppUtils.getContext(), "Business_vip_second_again_one_show_time", "0")));
            if (!once) {
                onceAYearSecondRetainShowCount = 0;
            }
            // at most two times per day
            if (!once || onceAYearSecondRetainShowCount < 2) {
                // Count and time are both saved before the dialog opens. Example: two shows
                // earlier today leave the count at 2, and the next call shows nothing.
                onceAYearSecondRetainShowCount++;
                CacheHelper.putProcessString(AppUtils.getContext(), "Business_vip_second_again_one_show_count", String.valueOf(onceAYearSecondRetainShowCount));
                CacheHelper.putProcessString(AppUtils.getContext(), "Business_vip_second_again_one_show_time", String.valueOf(System.currentTimeMillis()));
                // The share dialog is tagged "1ydytc2" and given a dismiss listener that does
                // nothing.
                new ShareHelper2("1ydytc2").show(activity, false, null, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
            }
        }

    }
}
