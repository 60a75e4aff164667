/*
 * Reads and writes settings in one of two SharedPreferences stores chosen by the key's prefix.
 * authority maps a key to a provider authority, and sp opens the file that
 * PreferencesProvider.storeName derives from it, so the direct methods and the provider use the
 * same file. The Process methods send get or put through ContentResolver.call to that provider and
 * fall back to the local file when the call returns null. clear opens both stores again so this
 * process reloads them.
 */
package com.cyralin.llibrary.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;

/**
 * 共享配置读写。键的前缀决定存储：以 "Business_" 开头的进业务存储
 * （{@link BizPreferenceMiYuProvider}），其余（"Main_" 开头或无前缀）进主存储
 * （{@link AppPreferenceMiYuProvider}）。
 * <p>
 * The plain methods read and write the store's SharedPreferences file in this process; the
 * *Process* ones go through the store's provider, so every process sees one value. Both name the
 * same file, so within the provider's process they agree.
 */
public class CacheHelper {

    private static final String BUSINESS_PREFIX = "Business_";

    /**
     * A null key or one without the prefix selects the main store: "Business_vip" goes to the
     * business store, while "Main_theme" and "theme" go to the main one.
     */
    private static String authority(String key) {
        return key != null && key.startsWith(BUSINESS_PREFIX)
                ? BizPreferenceMiYuProvider.AUTHORITIES : AppPreferenceMiYuProvider.AUTHORITIES;
    }

    /**
     * The file name is the last dot-separated part of the chosen authority, the same name the
     * provider opens, so writes here and through the provider land in one file.
     */
    private static SharedPreferences sp(Context context, String key) {
        return context.getApplicationContext().getSharedPreferences(
                PreferencesProvider.storeName(authority(key)), Context.MODE_MULTI_PROCESS);
    }

    // ---- this process ----

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so another process
        // may not see the value until that write ends.
        sp(context, key).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context, key).getBoolean(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        sp(context, key).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context, key).getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context, key).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context, key).getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        sp(context, key).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context, key).getLong(key, defValue);
    }

    /**
     * 以 JSON 对象存的 String→String 表（见 {@link BusinessCacheUtils#getHashMapData}）。
     */
    public static HashMap<String, String> getHashMapData(Context context, String key) {
        return BusinessCacheUtils.getHashMapData(context, key);
    }

    /**
     * The next read in this process reloads the stores from their files (other processes' writes
     * made through the plain methods become visible).
     */
    public static void clear() {
        // MODE_MULTI_PROCESS: each getSharedPreferences call reloads a file changed on disk, so
        // there is no handle to drop; this reloads both stores now.
        Context context = com.cyralin.llibrary.utils.ContextUtils.getContext();
        // Without an application context there is nothing to reload and the call does nothing.
        if (context != null) {
            // The bare prefix selects the business store and the empty key the main store; the
            // handles are only opened, not kept.
            sp(context, BUSINESS_PREFIX);
            sp(context, "");
        }
    }

    // ---- every process, through the store's provider ----

    private static Bundle call(Context context, String method, String key, String type, Bundle extras) {
        // The provider reads the value's type from this extra; the key travels as the call's
        // argument.
        extras.putString(PreferencesProvider.EXTRA_TYPE, type);
        Uri uri = Uri.parse("content://" + authority(key));
        try {
            // A provider that does not know the method returns null, which the callers treat the
            // same as a failed call.
            Bundle result = context.getContentResolver().call(uri, method, key, extras);
            if (result != null) {
                return result;
            }
        } catch (IllegalArgumentException e) {
            // No provider under this authority in this run (e.g. a test without the manifest).
        }
        // null sends each put and get to its local-file fallback.
        return null;
    }

    public static void putProcessBoolean(Context context, String key, boolean value) {
        Bundle extras = new Bundle();
        extras.putBoolean(PreferencesProvider.EXTRA_VALUE, value);
        // When the provider is unreachable the value goes straight to this process's file with
        // commit, which finishes the disk write before returning.
        if (call(context, PreferencesProvider.METHOD_PUT, key, PreferencesProvider.TYPE_BOOLEAN, extras) == null) {
            sp(context, key).edit().putBoolean(key, value).commit();
        }
    }

    public static boolean getProcessBoolean(Context context, String key, boolean defValue) {
        Bundle extras = new Bundle();
        // The default travels in the extras so the provider can return it for a missing key; the
        // reply carries the result under the same value extra.
        extras.putBoolean(PreferencesProvider.EXTRA_VALUE, defValue);
        Bundle r = call(context, PreferencesProvider.METHOD_GET, key, PreferencesProvider.TYPE_BOOLEAN, extras);
        // A reply without the value extra still yields defValue, and a failed call reads the local
        // file through getBoolean.
        return r != null ? r.getBoolean(PreferencesProvider.EXTRA_VALUE, defValue) : getBoolean(context, key, defValue);
    }

    public static void putProcessString(Context context, String key, String value) {
        Bundle extras = new Bundle();
        extras.putString(PreferencesProvider.EXTRA_VALUE, value);
        if (call(context, PreferencesProvider.METHOD_PUT, key, PreferencesProvider.TYPE_STRING, extras) == null) {
            sp(context, key).edit().putString(key, value).commit();
        }
    }

    public static String getProcessString(Context context, String key, String defValue) {
        Bundle extras = new Bundle();
        extras.putString(PreferencesProvider.EXTRA_VALUE, defValue);
        Bundle r = call(context, PreferencesProvider.METHOD_GET, key, PreferencesProvider.TYPE_STRING, extras);
        // Bundle.getString with a default also turns a null reply value into defValue.
        return r != null ? r.getString(PreferencesProvider.EXTRA_VALUE, defValue) : getString(context, key, defValue);
    }

    public static void putProcessInt(Context context, String key, int value) {
        Bundle extras = new Bundle();
        extras.putInt(PreferencesProvider.EXTRA_VALUE, value);
        if (call(context, PreferencesProvider.METHOD_PUT, key, PreferencesProvider.TYPE_INT, extras) == null) {
            sp(context, key).edit().putInt(key, value).commit();
        }
    }

    public static int getProcessInt(Context context, String key, int defValue) {
        Bundle extras = new Bundle();
        extras.putInt(PreferencesProvider.EXTRA_VALUE, defValue);
        Bundle r = call(context, PreferencesProvider.METHOD_GET, key, PreferencesProvider.TYPE_INT, extras);
        return r != null ? r.getInt(PreferencesProvider.EXTRA_VALUE, defValue) : getInt(context, key, defValue);
    }

    public static void putProcessLong(Context context, String key, long value) {
        Bundle extras = new Bundle();
        extras.putLong(PreferencesProvider.EXTRA_VALUE, value);
        if (call(context, PreferencesProvider.METHOD_PUT, key, PreferencesProvider.TYPE_LONG, extras) == null) {
            sp(context, key).edit().putLong(key, value).commit();
        }
    }

    public static long getProcessLong(Context context, String key, long defValue) {
        Bundle extras = new Bundle();
        extras.putLong(PreferencesProvider.EXTRA_VALUE, defValue);
        Bundle r = call(context, PreferencesProvider.METHOD_GET, key, PreferencesProvider.TYPE_LONG, extras);
        return r != null ? r.getLong(PreferencesProvider.EXTRA_VALUE, defValue) : getLong(context, key, defValue);
    }
}
