package com.ralberen.keyboard.core;

import android.content.Context;

import com.ralberen.biz.bean.ZYAccountInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Phone login against the server: asks for an SMS code, then logs in (or binds the phone to the
 * signed-in third-party account) with it. A successful login stores the returned account through
 * LoginHelper.
 */
public class LoginPresenter {

    /** Sends an SMS code to phone; scene is "login" or "bind". */
    static final String SEND_SMS_URL = ApiUrls.HOST + "/api/user/sms/send";
    /** Logs in with phone and code; the reply's data is the account (ZYAccountInfo). */
    static final String PHONE_LOGIN_URL = ApiUrls.HOST + "/api/user/login/phone";
    /** Binds phone to the signed-in account; the reply's data is the account. */
    static final String BIND_PHONE_URL = ApiUrls.HOST + "/api/user/bind/phone";

    private final Context context;
    private final LoginContract.LoginView view;

    public LoginPresenter(Context context, LoginContract.LoginView view) {
        this.context = context.getApplicationContext();
        this.view = view;
    }

    public void sendSmsCode(String phone, String scene) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("scene", scene);
        HttpManager.request(SEND_SMS_URL, params, new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                view.onSmsCodeSent(result);
            }

            @Override
            public void onFailure(String code, String msg) {
                view.onPhoneLoginFailed(code, msg);
            }
        });
    }

    /**
     * Logs in with the SMS code. captcha is the slider captcha's result after error "20";
     * verifyType "1" confirms the login after error "96".
     */
    public void login(String phone, String smsCode, String captcha, String verifyType) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", smsCode);
        params.put("captcha", captcha == null ? "" : captcha);
        params.put("verify_type", verifyType);
        HttpManager.request(PHONE_LOGIN_URL, params, new AccountCallback());
    }

    /** Binds the phone to the signed-in account with the SMS code; type 1 is a phone. */
    public void bindLogin(String phone, String smsCode, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", smsCode);
        params.put("type", String.valueOf(type));
        params.put("accid", LoginHelper.getAccid(context));
        params.put("lt", LoginHelper.getToken(context));
        HttpManager.request(BIND_PHONE_URL, params, new AccountCallback());
    }

    private class AccountCallback extends HttpCallback<ZYAccountInfo> {

        @Override
        public void onSuccess(ZYAccountInfo result) {
            if (result == null || result.lt == null || result.lt.isEmpty()) {
                view.onPhoneLoginFailed("", "");
                return;
            }
            LoginHelper.saveAccountInfo(context, result);
            view.onPhoneLoginSuccess("");
        }

        @Override
        public void onFailure(String code, String msg) {
            view.onPhoneLoginFailed(code, msg);
        }
    }
}
