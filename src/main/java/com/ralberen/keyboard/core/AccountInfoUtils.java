package com.ralberen.keyboard.core;

import android.content.Context;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.biz.bean.ZYAccountInfo;

/**
 * Details of the signed-in account for the Mine header: name, picture, ids and the membership's
 * term. Logged out, every detail is empty or 0.
 */
public class AccountInfoUtils {

    private static ZYAccountInfo account(Context context) {
        return LoginHelper.isLogin(context) ? LoginHelper.getAccountInfo(context) : null;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    public static String getNickName(Context context) {
        ZYAccountInfo info = account(context);
        return info == null ? "" : text(info.nickname);
    }

    public static String getHeadImageUrl(Context context) {
        ZYAccountInfo info = account(context);
        return info == null ? "" : text(info.headimg);
    }

    public static String getMineId(Context context) {
        ZYAccountInfo info = account(context);
        return info == null ? "" : text(info.mine_id);
    }

    /** Months of the membership bought; 8 is lifetime. */
    public static int getVipMonths() {
        ZYAccountInfo info = account(ContextUtils.getContext());
        return info == null ? 0 : info.vip_months;
    }

    public static boolean isLifetimeVip() {
        return LoginHelper.isSuperVip() && getVipMonths() == 8;
    }

    /** A membership was bought and has expired. */
    public static boolean isOvertimeVip() {
        ZYAccountInfo info = account(ContextUtils.getContext());
        return info != null && info.vip_overtime;
    }

    /** The next renewal charge, or the expiry of a membership that does not renew (ms). */
    public static long getNextChargeTime() {
        ZYAccountInfo info = account(ContextUtils.getContext());
        return info == null ? 0 : info.next_charge_time;
    }

    public static long getLastUpgradeTime() {
        ZYAccountInfo info = account(ContextUtils.getContext());
        return info == null ? 0 : info.last_upgrade_time;
    }

    /** "ALIPAY" or "WXPAY". */
    public static String getPayChannel() {
        ZYAccountInfo info = account(ContextUtils.getContext());
        return info == null ? "" : text(info.pay_channel);
    }

    public static String getVipGoodsIds() {
        ZYAccountInfo info = account(ContextUtils.getContext());
        return info == null ? "" : text(info.vip_goods_ids);
    }
}
