package com.cyralin.llibrary.utils.cache;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * 跨进程的共享配置：一个 ContentProvider 持有一份 SharedPreferences，其它进程经
 * {@link android.content.ContentResolver#call} 读写（见 {@link CacheHelper} 的 *Process* 方法）。
 * <p>
 * The store is the SharedPreferences file named by {@link #storeName(String)} of the authority
 * (its last dot-separated part, e.g. "MainPreferenceProvider"); the calls are
 * {@link #METHOD_GET}/{@link #METHOD_PUT} with the key as the argument and
 * the value's type and value (or default) in the extras.
 */
public abstract class PreferencesProvider extends ContentProvider {

    static final String METHOD_GET = "get";
    static final String METHOD_PUT = "put";

    static final String EXTRA_TYPE = "type";
    static final String EXTRA_VALUE = "value";

    static final String TYPE_STRING = "string";
    static final String TYPE_BOOLEAN = "boolean";
    static final String TYPE_INT = "int";
    static final String TYPE_LONG = "long";

    /**
     * 本 Provider 的 authority（与清单中声明的一致）。
     */
    public abstract String getAuthorities();

    /**
     * The SharedPreferences file behind an authority.
     */
    static String storeName(String authority) {
        return authority.substring(authority.lastIndexOf('.') + 1);
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(storeName(getAuthorities()), Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String key, Bundle extras) {
        SharedPreferences sp = prefs();
        String type = extras == null ? null : extras.getString(EXTRA_TYPE);
        Bundle result = new Bundle();
        if (METHOD_GET.equals(method)) {
            if (TYPE_BOOLEAN.equals(type)) {
                result.putBoolean(EXTRA_VALUE, sp.getBoolean(key, extras.getBoolean(EXTRA_VALUE)));
            } else if (TYPE_INT.equals(type)) {
                result.putInt(EXTRA_VALUE, sp.getInt(key, extras.getInt(EXTRA_VALUE)));
            } else if (TYPE_LONG.equals(type)) {
                result.putLong(EXTRA_VALUE, sp.getLong(key, extras.getLong(EXTRA_VALUE)));
            } else {
                result.putString(EXTRA_VALUE, sp.getString(key, extras == null ? null : extras.getString(EXTRA_VALUE)));
            }
        } else if (METHOD_PUT.equals(method)) {
            SharedPreferences.Editor editor = sp.edit();
            if (TYPE_BOOLEAN.equals(type)) {
                editor.putBoolean(key, extras.getBoolean(EXTRA_VALUE));
            } else if (TYPE_INT.equals(type)) {
                editor.putInt(key, extras.getInt(EXTRA_VALUE));
            } else if (TYPE_LONG.equals(type)) {
                editor.putLong(key, extras.getLong(EXTRA_VALUE));
            } else {
                editor.putString(key, extras == null ? null : extras.getString(EXTRA_VALUE));
            }
            // commit: the caller's next read, from any process, sees the value.
            editor.commit();
        } else {
            return super.call(method, key, extras);
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
