package com.ralberen.keyboard.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyralin.llibrary.utils.ContextUtils;
import com.google.gson.Gson;
import com.ralberen.biz.bean.ZYAccountInfo;
import com.ralberen.biz.usercenter.login.activity.BindPhoneMiYuAct;

import java.util.HashMap;
import java.util.Map;

/**
 * The one place that knows who is signed in and what the server says the account may use.
 * The account is the server's account-info reply, kept in its own preferences file. With no
 * stored account the user is logged out and not VIP; VIP comes only from the server's reply.
 */
public class LoginHelper {

    private static final String PREFS_NAME = "zy_account";
    private static final String KEY_ACCOUNT = "account";
    /** The account of the login token; the reply's data is a ZYAccountInfo. */
    static final String USER_INFO_URL = ApiUrls.HOST + "/api/user/info";
    private static final String LOGIN_ACTIVITY = "com.ralberen.biz.user.login.activity.LoginMiYuAct";
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    /** Receives the account once a request for it has finished; null when there is none. */
    public interface AccountInfoCallback<T> {
        void onResult(T accountInfo);
    }

    private static SharedPreferences prefs(Context context) {
        Context ctx = context != null ? context : ContextUtils.getContext();
        return ctx.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored account, or null when logged out. */
    public static ZYAccountInfo getAccountInfo(Context context) {
        String json = prefs(context).getString(KEY_ACCOUNT, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, ZYAccountInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** Stores the account that a login or an account-info request returned. */
    public static void saveAccountInfo(Context context, ZYAccountInfo info) {
        if (info == null || TextUtils.isEmpty(info.accid)) {
            return;
        }
        ZYAccountInfo old = getAccountInfo(context);
        if (info.login_time == 0) {
            info.login_time = old != null && TextUtils.equals(old.accid, info.accid)
                    ? old.login_time : System.currentTimeMillis();
        }
        if (TextUtils.isEmpty(info.lt) && old != null && TextUtils.equals(old.accid, info.accid)) {
            info.lt = old.lt;
        }
        prefs(context).edit().putString(KEY_ACCOUNT, new Gson().toJson(info)).apply();
    }

    public static boolean isLogin() {
        return isLogin(null);
    }

    public static boolean isLogin(Context context) {
        ZYAccountInfo info = getAccountInfo(context);
        return info != null && !TextUtils.isEmpty(info.lt);
    }

    /** The server marked the token as no longer valid. */
    public static boolean isLoginInvalid(Context context) {
        ZYAccountInfo info = getAccountInfo(context);
        return info != null && info.login_invalid;
    }

    public static boolean isVip() {
        return isVip(null);
    }

    /** VIP or super VIP by the server's last reply; logged out is never VIP. */
    public static boolean isVip(Context context) {
        ZYAccountInfo info = getAccountInfo(context);
        return isLogin(context) && info != null && !info.vip_overtime && (info.is_vip || info.is_svip);
    }

    public static boolean isSuperVip() {
        return isSuperVip(null);
    }

    public static boolean isSuperVip(Context context) {
        ZYAccountInfo info = getAccountInfo(context);
        return isLogin(context) && info != null && !info.vip_overtime && info.is_svip;
    }

    public static boolean isPhoneLogin(Context context) {
        ZYAccountInfo info = getAccountInfo(context);
        return isLogin(context) && "1".equals(info.login_type);
    }

    public static boolean isWechatLogin(Context context) {
        ZYAccountInfo info = getAccountInfo(context);
        return isLogin(context) && "2".equals(info.login_type);
    }

    public static boolean hasBoundPhone(Context context) {
        ZYAccountInfo info = getAccountInfo(context);
        return isLogin(context) && info.is_bind_phone;
    }

    public static boolean isWxBound(Context context) {
        ZYAccountInfo info = getAccountInfo(context);
        return isLogin(context) && info.is_bind_wx;
    }

    public static boolean isAlipayBound(Context context) {
        ZYAccountInfo info = getAccountInfo(context);
        return isLogin(context) && info.is_bind_alipay;
    }

    public static boolean isWxInstalled(Context context) {
        return WechatApiProvider.getInstance(context).getWxApi().isWXAppInstalled();
    }

    public static boolean isAlipayInstalled(Context context) {
        return ContextUtils.isAppInstalled(context, ALIPAY_PACKAGE);
    }

    public static String getAccid(Context context) {
        ZYAccountInfo info = getAccountInfo(context);
        return info == null || info.accid == null ? "" : info.accid;
    }

    /** The login token ("lt") that requests of the account carry; "" when logged out. */
    public static String getToken(Context context) {
        ZYAccountInfo info = getAccountInfo(context);
        return info == null || info.lt == null ? "" : info.lt;
    }

    /** Time of the current login (ms); 0 when logged out. */
    public static long getLoginTime() {
        ZYAccountInfo info = getAccountInfo((Context) null);
        return info == null ? 0 : info.login_time;
    }

    /**
     * Returns true when logged in. Otherwise it opens the login screen and returns false, so the
     * caller stops the action that needs an account.
     */
    public static boolean checkLogin(Context context) {
        if (isLogin(context)) {
            return true;
        }
        startLogin(context, "", 0);
        return false;
    }

    /**
     * Returns true when the account has a phone. A logged-out user is sent to login, an account
     * without a phone to the bind-phone screen, and both return false.
     */
    public static boolean checkBindPhone(Context context) {
        if (!checkLogin(context)) {
            return false;
        }
        if (hasBoundPhone(context)) {
            return true;
        }
        BindPhoneMiYuAct.start(context, "");
        return false;
    }

    /**
     * Opens the login screen (LoginMiYuAct, named here so that this class does not need the
     * screen's web-page dependencies to compile); the extras are the ones its startActivity sets.
     */
    public static void startLogin(Context context, String fromWhere, int needActive) {
        Intent intent = new Intent();
        intent.setClassName(context, LOGIN_ACTIVITY);
        intent.putExtra("extra_from_where", fromWhere);
        intent.putExtra("extra_need_to_active", needActive);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Drops the stored account, so every check answers logged out again. */
    public static void logout() {
        prefs(null).edit().remove(KEY_ACCOUNT).apply();
    }

    /** Asks the server for the account again and stores the reply. */
    public static void refreshLogin() {
        getAccountInfo((AccountInfoCallback<ZYAccountInfo>) null);
    }

    /**
     * refresh: ask the server first, as {@link #getAccountInfo(AccountInfoCallback)}; else the
     * stored account is handed on at once.
     */
    public static void getAccountInfo(AccountInfoCallback<ZYAccountInfo> callback, boolean refresh) {
        if (refresh) {
            getAccountInfo(callback);
        } else if (callback != null) {
            callback.onResult(getAccountInfo(ContextUtils.getContext()));
        }
    }

    /**
     * Asks the server for the account, stores the reply and hands the stored account to the
     * callback (null when logged out). A failed request hands on the account as stored.
     */
    public static void getAccountInfo(final AccountInfoCallback<ZYAccountInfo> callback) {
        final Context context = ContextUtils.getContext();
        if (!isLogin(context)) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("accid", getAccid(context));
        params.put("lt", getToken(context));
        HttpManager.request(USER_INFO_URL, params, new HttpCallback<ZYAccountInfo>() {
            @Override
            public void onSuccess(ZYAccountInfo accountInfo) {
                if (accountInfo != null && isLogin(context)) {
                    saveAccountInfo(context, accountInfo);
                }
                if (callback != null) {
                    callback.onResult(getAccountInfo(context));
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                if (callback != null) {
                    callback.onResult(getAccountInfo(context));
                }
            }
        });
    }
}
