package com.ralberen.keyboard.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralberen.keyboard.AppContext;

import java.util.UUID;

/**
 * The device's user of the theme and music server: an id made once on registration and the
 * account token that the server calls carry (none while logged out). Kept in preferences.
 */
public class LairUser {

    private static final String PREFS_NAME = "lair_user";
    private static final String KEY_ID = "id";
    private static final String KEY_TOKEN = "token";

    private final String id;
    private String token;

    private LairUser(String id, String token) {
        this.id = id;
        this.token = token;
    }

    /** The registered user, or null before registration. */
    public static LairUser getInstance() {
        SharedPreferences prefs = prefs();
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            return null;
        }
        return new LairUser(id, prefs.getString(KEY_TOKEN, null));
    }

    /** Registers this device: a new id without a token. */
    public static LairUser register() {
        LairUser user = new LairUser(UUID.randomUUID().toString(), null);
        prefs().edit().putString(KEY_ID, user.id).remove(KEY_TOKEN).apply();
        return user;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public boolean hasToken() {
        return !TextUtils.isEmpty(token);
    }

    public void setToken(String token) {
        this.token = token;
        prefs().edit().putString(KEY_TOKEN, token).apply();
    }

    private static SharedPreferences prefs() {
        return AppContext.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
