package com.ralberen.keyboard.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device's identity towards the cloud backup: a device id made once and kept (Android id,
 * else a random UUID), and the "soleid" that the backup server hands out on the first upload.
 */
public class DeviceInfo {

    private static final String PREFS = "device_info";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_SOLEID = "soleid";

    private String deviceId = "";
    private String soleid = "";

    private static SharedPreferences prefs() {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads the kept ids, making the device id on first use. */
    public void init() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        deviceId = prefs.getString(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(deviceId)) {
            String androidId = null;
            try {
                Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ignored) {
            }
            deviceId = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString().replace("-", "") : androidId;
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        soleid = prefs.getString(KEY_SOLEID, "");
    }

    /** The id the backup is kept under on the server: the soleid once there is one. */
    public String getDeviceInfo() {
        return TextUtils.isEmpty(soleid) ? deviceId : soleid;
    }

    public String getSoleid() {
        return soleid;
    }

    public void setSoleid(String soleid) {
        this.soleid = soleid == null ? "" : soleid;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_SOLEID, this.soleid).apply();
        }
    }
}
