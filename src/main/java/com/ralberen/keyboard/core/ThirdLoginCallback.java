package com.ralberen.keyboard.core;

import com.ralberen.biz.user.account.bean.LoginInfo;

/** The outcome of a WeChat (type 2) or QQ (type 3) login. */
public interface ThirdLoginCallback {

    void onLoginFailed(int errorType, int errorCode, String msg);

    void onLoginSucceeded(LoginInfo loginInfo);
}
