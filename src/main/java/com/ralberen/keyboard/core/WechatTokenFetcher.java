package com.ralberen.keyboard.core;

import com.ralberen.biz.user.account.bean.Oauth2AccessToken;

/**
 * Renews a WeChat sign-in from its stored token. WeChat's sign-in service is not part of this
 * build, so a renewal is always cancelled (code -2); without a token it fails (code -1).
 */
public class WechatTokenFetcher {

    public void fetch(Oauth2AccessToken token, ThirdLoginCallback callback) {
        if (callback == null) {
            return;
        }
        callback.onLoginFailed(2, token == null ? -1 : -2, "");
    }
}
