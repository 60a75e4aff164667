/*
 * Hosts the binder object that other processes use to read and write two SharedPreferences files:
 * string values, and boolean item options keyed as key#option. The Store is made once in onCreate
 * and returned from every onBind. All clients therefore share its files, its in-memory name,
 * token, mode and enabled flag, and a single callback list. Changes to enabled and reports of the
 * active result go to every registered callback as a Bundle holding one boolean.
 */
package com.ralberen.biz;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * The business service: it runs in its own process and serves IAppModuleInterface over a store
 * of values (preferences "business_store") and of item options (preferences
 * "business_settings"). Registered callbacks hear every change of the enabled or active state.
 */
public class BusinessService extends Service {

    private Store binder;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new Store(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Calls from other processes arrive on binder threads and can run at the same time;
     * notifyState is the only synchronized method.
     */
    static class Store extends IAppModuleInterface.Stub {

        private final Service service;
        private final SharedPreferences values;
        private final SharedPreferences settings;
        private final RemoteCallbackList<IBussinessCallback> callbacks = new RemoteCallbackList<>();
        /**
         * name, token, mode and enabled live only in memory; each new Store starts with "", null,
         * 0 and false.
         */
        private String name = "";
        private String token;
        private int mode;
        private boolean enabled;

        @Override
        public IBinder asBinder() {
            return this;
        }

        Store(Service service) {
            this.service = service;
            values = service.getSharedPreferences("business_store", Context.MODE_PRIVATE);
            settings = service.getSharedPreferences("business_settings", Context.MODE_PRIVATE);
        }

        /**
         * Key "font" with option 4 gives "font#4"; removeSetting depends on this form.
         */
        private static String optionKey(String key, int option) {
            return key + "#" + option;
        }

        /**
         * Synchronized because a RemoteCallbackList broadcast cannot begin while another is in
         * progress. Every callback gets the same Bundle, with one boolean under state ("enabled"
         * or "active"). A callback that throws RemoteException is logged, and the others are still
         * called.
         */
        private synchronized void notifyState(String state, boolean on) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(state, on);
            int n = callbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    callbacks.getBroadcastItem(i).onBundleResult(bundle);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        }

        @Override
        public boolean hasKey(String key) {
            return values.contains(key);
        }

        /** Makes key the token that getToken hands out. */
        @Override
        public void load(String key) {
            // Held only in memory and never written to the store.
            token = key;
        }

        @Override
        public boolean replace(String key, String newToken) {
            // commit writes synchronously and returns whether it succeeded, which becomes the
            // result; the other writers use apply and report nothing.
            return values.edit().putString(key, newToken).commit();
        }

        @Override
        public void remove(String key) {
            values.edit().remove(key).apply();
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void putAll(Map data) {
            SharedPreferences.Editor editor = values.edit();
            for (Object entry : data.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                // Keys and values are stored as strings through String.valueOf; putString with a
                // null value removes that key.
                editor.putString(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
            editor.apply();
        }

        @Override
        public void refresh() {
            // Sends the current enabled flag to every callback again without changing it.
            notifyState("enabled", enabled);
        }

        @Override
        public void putLong(String key, long newToken) {
            // Stored as its decimal string, so getAll returns it as a String, not a Long.
            values.edit().putString(key, String.valueOf(newToken)).apply();
        }

        @Override
        public void removeSetting(String key) {
            SharedPreferences.Editor editor = settings.edit();
            for (String k : settings.getAll().keySet()) {
                // Removes every option of key: for "font", "font#1" and "font#4" go but "font2#1"
                // stays, because the "#" is part of the prefix.
                if (k.startsWith(key + "#")) {
                    editor.remove(k);
                }
            }
            editor.apply();
        }

        @Override
        public void restore(Map data) {
            // The store is emptied first, so keys missing from data do not survive the restore.
            values.edit().clear().apply();
            putAll(data);
        }

        @Override
        public void save() {
            values.edit().commit();
            settings.edit().commit();
        }

        @Override
        public void setMode(int index) {
            mode = index;
        }

        @Override
        public void clear() {
            values.edit().clear().apply();
        }

        @Override
        public void flush() {
            save();
        }

        @Override
        public int getCount() {
            return values.getAll().size();
        }

        @Override
        public Map getAll() {
            // A fresh HashMap of the current entries, separate from the preferences' own map.
            return new HashMap<>(values.getAll());
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void addCallback(IBussinessCallback callback) {
            callbacks.register(callback);
        }

        @Override
        public void addListener(IBussinessCallback callback) {
            callbacks.register(callback);
        }

        @Override
        public void registerCallback(IBussinessCallback callback) {
            callbacks.register(callback);
        }

        @Override
        public void stop() {
            service.stopSelf();
        }

        @Override
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            notifyState("enabled", enabled);
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public void unregisterCallback(IBussinessCallback callback) {
            callbacks.unregister(callback);
        }

        @Override
        public void setEnabledWithCallback(boolean enabled, IBussinessCallback callback) {
            // Registered before the change, so this callback also receives the notification that
            // the change sends.
            callbacks.register(callback);
            setEnabled(enabled);
        }

        @Override
        public Map getSettings() {
            return new HashMap<>(settings.getAll());
        }

        @Override
        public void setOption(String key, int option, boolean enabled) {
            settings.edit().putBoolean(optionKey(key, option), enabled).apply();
        }

        @Override
        public void setName(String name) {
            this.name = name;
        }

        @Override
        public void reset() {
            settings.edit().clear().apply();
        }

        @Override
        public void removeItem(String key) {
            values.edit().remove(key).apply();
            // Drops the value and all of the key's options together.
            removeSetting(key);
        }

        /** Reports the outcome of a rewarded task to the registered callbacks. */
        @Override
        public void setActive(boolean enabled) {
            // Only notifies: unlike setEnabled it stores nothing, so refresh cannot repeat it.
            notifyState("active", enabled);
        }

        @Override
        public String getToken() {
            return token;
        }
    }
}
