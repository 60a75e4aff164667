/*
 * Wraps one SharedPreferences file behind a process-wide instance that init must create before
 * getInstance returns anything. Reads pass straight to the preferences, falling back to false,
 * null, 0 or 0f when no default is given. Primitive and string-set writes go through one shared
 * editor and are applied asynchronously, while remove, clear, commit and putObject commit
 * synchronously. putObject and getObject store serializable objects as Base64 text, and reading
 * goes through a stream that maps one former class name to its current one.
 */
package com.ralberen.keyboard.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.cyralin.llibrary.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.Map;
import java.util.Set;

public class PrefsHelper {
    /**
     * Set only by init; getInstance returns null until init runs, and each init call replaces the
     * instance and its editor.
     */
    private static PrefsHelper sInstance = null;

    public Context context;
    public SharedPreferences prefs;
    /**
     * One editor, created in init, is shared by every put, remove and clear, so pending edits from
     * any of them go out with the next apply or commit.
     */
    public SharedPreferences.Editor editor;

    public static synchronized PrefsHelper getInstance() {
        return sInstance;
    }

    /**
     * Must run before getInstance is used; the preferences file is opened with the given name and
     * mode.
     */
    public static void init(Context context, String name, int mode) {
        sInstance = new PrefsHelper();
        sInstance.context = context;
        sInstance.prefs = sInstance.context.getSharedPreferences(name, mode);
        sInstance.editor = sInstance.prefs.edit();
    }

    private PrefsHelper() {
    }

    @SuppressWarnings("unused")
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    @SuppressWarnings("unused")
    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    @SuppressWarnings("unused")
    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    @SuppressWarnings("unused")
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    @SuppressWarnings("unused")
    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    @SuppressWarnings("unused")
    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    @SuppressWarnings("unused")
    public float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    @SuppressWarnings("unused")
    public float getFloat(String key) {
        return prefs.getFloat(key, 0f);
    }

    @SuppressWarnings("unused")
    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    @SuppressWarnings("unused")
    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("unused")
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return prefs.getStringSet(key, defaultValue);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("unused")
    public Set<String> getStringSet(String key) {
        return prefs.getStringSet(key, null);
    }

    @SuppressWarnings("unused")
    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    @SuppressWarnings("unused")
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    /**
     * Each put writes to the shared editor and calls apply at once: memory updates immediately and
     * the disk write happens asynchronously.
     */
    @SuppressWarnings("unused")
    public PrefsHelper putString(String key, String value) {
        editor.putString(key, value);
        editor.apply();
        return this;
    }

    /**
     * Behaves the same as putInt.
     */
    @SuppressWarnings("unused")
    public PrefsHelper setInt(String key, int value) {
        editor.putInt(key, value);
        editor.apply();
        return this;
    }

    @SuppressWarnings("unused")
    public PrefsHelper putInt(String key, int value) {
        editor.putInt(key, value);
        editor.apply();
        return this;
    }

    @SuppressWarnings("unused")
    public PrefsHelper putFloat(String key, float value) {
        editor.putFloat(key, value);
        editor.apply();
        return this;
    }

    @SuppressWarnings("unused")
    public PrefsHelper putLong(String key, long value) {
        editor.putLong(key, value);
        editor.apply();
        return this;
    }

    @SuppressWarnings("unused")
    public PrefsHelper putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
        return this;
    }

    /**
     * Commits the shared editor synchronously and discards its boolean result.
     */
    @SuppressWarnings("unused")
    public void commit() {
        editor.commit();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("unused")
    public PrefsHelper putStringSet(String key, Set<String> value) {
        editor.putStringSet(key, value);
        editor.apply();
        return this;
    }

    /**
     * Serializes value, Base64-encodes the bytes and stores the text under key with a blocking
     * commit. Value and its fields must be serializable; otherwise the IOException is printed and
     * nothing is stored.
     */
    public synchronized void putObject(String key, Object value) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(value);
            String stringFromBytes = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            editor.putString(key, stringFromBytes);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(oos);
        }
    }

    @SuppressWarnings({"unchecked", "unused"})
    public <T> T getObject(String key, Class<T> type) {
        if (prefs.contains(key)) {
            // Uses the same Base64 flag as putObject so the text decodes back to the serialized
            // bytes.
            byte b[] = Base64.decode(prefs.getString(key, null), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            ObjectInputStream ois = null;
            try {
                ois = new ClassRemappingObjectInputStream(bais);
                return (T) ois.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(ois);
            }
        }
        return null;
    }

    /**
     * Used by getObject so that objects written under a former class name still deserialize.
     */
    private class ClassRemappingObjectInputStream extends ObjectInputStream {

        protected ClassRemappingObjectInputStream() throws IOException, SecurityException {
        }

        public ClassRemappingObjectInputStream(InputStream in)
                throws IOException {
            super(in);
        }

        // Resolves the account bean stored under its old package to its current class.
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // Any failure here, including the new class not loading, is swallowed and falls back
            // to default resolution below.
            try {
                if (desc != null) {
                    String className = desc.getName();
                    String oldClassName = "com.brinotro.chocolateime.bean.ZYAccountInfo";
                    if (oldClassName.equals(className)) {
                        String newClassName = "com.octopus.newbusiness.bean.ZYAccountInfo";
                        // Because className equals oldClassName at this point, the replace yields
                        // the whole new name.
                        String newClassNameWithoutPackage = className.replace(oldClassName, newClassName);
                        return Class.forName(newClassNameWithoutPackage);
                    }
                }
            } catch (Exception e) {
            }

            return super.resolveClass(desc);
        }

    }

    /**
     * Like clear, this commits synchronously, which also flushes any other pending edits on the
     * shared editor.
     */
    public PrefsHelper remove(String key) {
        editor.remove(key);
        editor.commit();
        return this;
    }

    @SuppressWarnings("unused")
    public PrefsHelper clear() {
        editor.clear();
        editor.commit();
        return this;
    }
}
