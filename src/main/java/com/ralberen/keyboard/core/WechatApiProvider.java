package com.ralberen.keyboard.core;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Holds the app's one WeChat OpenSDK handle, registered under the app's WeChat id.
 */
public class WechatApiProvider {

    /** The app's WeChat id, a placeholder like the tree's other SDK ids. */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    private static volatile WechatApiProvider instance;

    private final IWXAPI wxApi;

    private WechatApiProvider(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
    }

    public static WechatApiProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (WechatApiProvider.class) {
                if (instance == null) {
                    instance = new WechatApiProvider(context);
                }
            }
        }
        return instance;
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }
}
