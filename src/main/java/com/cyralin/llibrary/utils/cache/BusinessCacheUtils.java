/*
 * Static helpers that read and write values in one SharedPreferences file held in a shared static
 * field, which the first call to any method opens. Plain types map directly onto SharedPreferences
 * calls, while arbitrary objects are Java-serialized and stored as Base64 text. Reading an object
 * goes through a stream that maps one old class name to a new one. The map reader parses a JSON
 * object string read through CacheUtils rather than through this file.
 */
package com.cyralin.llibrary.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.cyralin.llibrary.utils.ContextUtils;
import com.cyralin.llibrary.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 业务相关缓存操作
 * 【SharedPreference】
 */
public class BusinessCacheUtils {

    /**
     * File name passed to getSharedPreferences by every method that opens the file.
     */
    private static final String SP_NAME = "businesssp";
    /**
     * Null until the first call, then shared by every method for the life of the process, so
     * whichever method opens it first fixes the mode used.
     */
    private static SharedPreferences sp;

    /**
     * 存储布尔变量
     */
    public static void putBoolean(Context c, String key, Boolean values) {
        try {
            // A null values argument fails when unboxed; that error, like any failure opening or
            // writing, is printed and swallowed.
            initShare(c);
            sp.edit().putBoolean(key, values).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取布尔变量
     */
    public static boolean getBoolean(Context c, String key, Boolean defaultValue) {
        initShare(c);
        // Unlike putBoolean, a null defaultValue is not caught here and the unboxing error reaches
        // the caller.
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * 将对象转换为base64字符串 存储
     *
     * @param key 存储key
     * @param obj 存储obj
     */
    public synchronized static void putObject(String key, Object obj) {
        // Like getObject, this method initialises sp from the application context if needed. The
        // Base64.DEFAULT flag matches the decode in getObject.
        initShare(ContextUtils.getContext());
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo = null;
        try {
            // obj and everything it references must be Serializable; otherwise writeObject throws
            // NotSerializableException, which is an IOException, so nothing is stored.
            oo = new ObjectOutputStream(bo);
            oo.writeObject(obj);
            byte[] bytes = bo.toByteArray();
            String encoded = new String(Base64.encode(bytes, Base64.DEFAULT));
            sp.edit().putString(key, encoded).apply();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure, and copes with oo still being null if the stream
            // constructor threw.
            IOUtils.closeQuietly(oo);
        }
    }

    /**
     * 将保存的base64字符串取出还原成对象。
     *
     * @param key key
     */
    public static <T> T getObject(String key, Class<T> clazz) {
        // Returns null when the key is absent or decoding fails. clazz is never checked, so a
        // wrong type only fails where the caller uses the result.
        initShare(ContextUtils.getContext());
        if (sp.contains(key)) {
            ObjectInputStream bi = null;
            try {
                // If the key holds a non-string value, getString throws and the catch below turns
                // that into a null result.
                byte[] bytes = Base64.decode(sp.getString(key, null), Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                // Goes through the redirecting stream so data written under the old class name can
                // still be read.
                bi = new RedirectObjectInputStream(bais);
                return (T) bi.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(bi);
            }
        }
        return null;
    }

    /**
     * 存储字符串
     */
    public static void putString(Context context, String key, String value) {
        initShare(context);
        // apply updates the in-memory values at once and writes to disk in the background.
        sp.edit().putString(key, value).apply();
    }

    public static void putStringAsync(Context context, String key, String value) {
        if (sp == null) {
            // Opens with MODE_PRIVATE, unlike initShare, if this is the first call to open the
            // file.
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        sp.edit().putString(key, value).apply();
    }

    /**
     * 获取字符串
     */
    public static String getString(Context context, String key, String defaultValue) {
        initShare(context);
        return sp.getString(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        initShare(context);
        sp.edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        initShare(context);
        return sp.getInt(key, defaultValue);
    }


    public static void putLong(Context context, String key, long value) {
        initShare(context);
        sp.edit().putLong(key, value).apply();
    }

    public static long getLong(Context c, String key, long defaultValue) {
        initShare(c);
        return sp.getLong(key, defaultValue);
    }

    public static void remove(Context context, String key) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        sp.edit().remove(key).apply();
    }

    public static void clearSP(Context context) {
        initShare(context);
        // commit writes to disk before returning, unlike the apply used everywhere else.
        sp.edit().clear().commit();
    }

    /**
     * 获取存储HashMap
     */
    public static HashMap<String, String> getHashMapData(Context context, String key) {
        // A missing key gives an empty string, so the method returns an empty map.
        String json = CacheUtils.getString(context, key, "");
        // LinkedHashMap keeps entries in the order names() returned them.
        HashMap<String, String> map = new LinkedHashMap<String, String>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.names();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String jsonKey = jsonArray.getString(i);
                        // Number or boolean values come back as their text form.
                        String jsonValue = jsonObject.getString(jsonKey);
                        map.put(jsonKey, jsonValue);
                    }
                }
            } catch (Exception e) {
                // A failure partway through the loop leaves the map holding the entries added
                // before it.
                e.printStackTrace();
            }
        }
        return map;
    }

    public static void initShare(Context context) {
        if (sp == null) {
            // Later calls reuse sp and ignore whatever context they pass.
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);
        }
    }

    /**
     * 反序列化时将旧包名下的 AppCloudBean 映射到新包名下的类
     */
    private static class RedirectObjectInputStream extends ObjectInputStream {

        protected RedirectObjectInputStream() throws IOException,
                SecurityException {
            super();
        }

        public RedirectObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        /**
         * For example, a stream naming com.brinotro.chocolateime.bean.AppCloudBean is resolved to
         * com.octopus.newbusiness.bean.AppCloudBean; if that lookup throws, the exception is
         * swallowed and default resolution of the original name runs instead.
         */
        @Override
        protected Class<?> resolveClass(ObjectStreamClass osc)
                throws IOException, ClassNotFoundException {
            try {
                if (osc != null) {
                    String desc = osc.getName();
                    // Only an exact name match is redirected, so every other class, including
                    // nested ones, resolves normally.
                    if ("com.brinotro.chocolateime.bean.AppCloudBean".equals(desc)) {
                        String replacedesc = desc.replace("com.brinotro.chocolateime.bean.AppCloudBean",
                                "com.octopus.newbusiness.bean.AppCloudBean");
                        return Class.forName(replacedesc);
                    }
                }
            } catch (Exception e) {
            }
            return super.resolveClass(osc);
        }
    }
}
