/*
 * loadBindState reads the stored account info and hands the view a map with the QQ flag under key
 * 3 and the WeChat flag under key 2. unbindOrBind reads the current flag for the chosen type: a
 * bound login is removed through a server request, and an unbound one goes through the platform's
 * login flow. Either success fetches the account info again and then reloads the bind state.
 * detach clears the view, so answers that arrive later draw nothing.
 */
package com.ralberen.keyboard.core;

import android.app.Activity;

import com.ralberen.biz.bean.ZYAccountInfo;
import com.ralberen.biz.user.account.bean.LoginInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds or unbinds the signed-in account's QQ (3) and WeChat (2) logins. Unbinding goes to the
 * server; binding signs in with the platform first. The screen then shows the account's new
 * state.
 */
public class BindThirdAccountPresenter {

    /** Unbinds a third-party login (type) from the signed-in account. */
    static final String UNBIND_URL = ApiUrls.HOST + "/api/user/unbind";

    /**
     * Not final, because detach clears it. loadBindState checks it for null.
     */
    private BindThirdAccountContract.View view;
    private final Activity activity;

    public BindThirdAccountPresenter(BindThirdAccountContract.View view) {
        this.view = view;
        // The view has to be an Activity, or this cast throws a ClassCastException.
        this.activity = (Activity) view;
    }

    public void loadBindState() {
        if (view == null) {
            return;
        }
        ZYAccountInfo info = LoginHelper.getAccountInfo(activity);
        Map<Integer, Boolean> state = new HashMap<>();
        // With no stored account info, both logins show as unbound.
        state.put(3, info != null && info.is_bind_qq);
        state.put(2, info != null && info.is_bind_wx);
        view.refreshView(state);
    }

    public void unbindOrBind(final int type) {
        ZYAccountInfo info = LoginHelper.getAccountInfo(activity);
        // Any type other than 3 reads the WeChat flag.
        boolean bound = info != null && (type == 3 ? info.is_bind_qq : info.is_bind_wx);
        if (bound) {
            Map<String, String> params = new HashMap<>();
            params.put("type", String.valueOf(type));
            HttpManager.request(UNBIND_URL, params, new HttpCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    refresh();
                }
            });
        } else {
            // An unbound type starts the platform login. A failed login leaves the screen
            // unchanged.
            ThirdLoginManager.getInstance().login(activity, type, new ThirdLoginCallback() {
                @Override
                public void onLoginFailed(int errorType, int errorCode, String msg) {
                }

                @Override
                public void onLoginSucceeded(LoginInfo loginInfo) {
                    refresh();
                }
            });
        }
    }

    private void refresh() {
        // The fetched info is not used directly. Instead loadBindState reads the stored account
        // info again, and stops there if the view was detached.
        LoginHelper.getAccountInfo(new LoginHelper.AccountInfoCallback<ZYAccountInfo>() {
            @Override
            public void onResult(ZYAccountInfo accountInfo) {
                loadBindState();
            }
        });
    }

    public void detach() {
        view = null;
    }
}
