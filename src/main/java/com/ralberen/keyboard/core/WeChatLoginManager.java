/*
 * Singleton that starts a WeChat OAuth login and reports outcomes to the ThirdLoginCallback from
 * the latest login call. The constructor loads a stored token and the shared IWXAPI once; login
 * records the callback and sends the auth request, onWechatResult turns result codes 1 and 2 into
 * failures, and refreshToken reuses the recorded callback.
 */
package com.ralberen.keyboard.core;

import android.content.Context;

import com.ralberen.biz.user.account.bean.Oauth2AccessToken;
import com.cyralin.llibrary.utils.ContextUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WeChatLoginManager {

    private static WeChatLoginManager instance;

    private ThirdLoginCallback callback;

    private Context context = ContextUtils.getContext();

    private Oauth2AccessToken accessToken;

    private IWXAPI wxApi;

    private WeChatLoginManager() {
        accessToken = TokenStore.getToken(context, 2);
        wxApi = WechatApiProvider.getInstance(context).getWxApi();
    }

    public static WeChatLoginManager getInstance() {
        if (instance == null) {
            synchronized (WeChatLoginManager.class) {
                if (instance == null) {
                    instance = new WeChatLoginManager();
                }
            }
        }
        return instance;
    }

    public void login(ThirdLoginCallback callback) {
        this.callback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_walk";//自定义信息
        wxApi.sendReq(req);
    }

    public void refreshToken() {
        // Reloaded under type 2, as in the constructor, so a token stored after startup is used.
        accessToken = TokenStore.getToken(context, 2);
        WechatTokenFetcher fetcher = new WechatTokenFetcher();
        fetcher.fetch(accessToken, callback);
    }


    /**
     * Code 2 reports -2 and code 1 reports -3, both with type 2 and an empty message; other codes
     * do nothing, and before any login the callback is null.
     */
    public void onWechatResult(int code) {
        switch (code) {
            case 2:
                if (callback != null) {
                    callback.onLoginFailed(2, -2, "");
                }
                break;
            case 1:
                if (callback != null) {
                    callback.onLoginFailed(2, -3, "");
                }
                break;
        }
    }
}
