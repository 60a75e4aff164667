package com.ralberen.keyboard.core;

import android.content.Context;

import com.google.gson.Gson;
import com.ralberen.biz.user.account.bean.Oauth2AccessToken;

/** Third-party sign-in tokens by login type (2 WeChat), kept in their own preferences file. */
public class TokenStore {

    private static final String PREFS_NAME = "third_tokens";

    /** The stored token of the type, or null when there is none. */
    public static Oauth2AccessToken getToken(Context context, int type) {
        String json = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString("token_" + type, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, Oauth2AccessToken.class);
        } catch (Exception e) {
            return null;
        }
    }
}
