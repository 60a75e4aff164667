package com.ralberen.biz.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralberen.biz.bean.AppCloudBean;
import com.ralberen.keyboard.core.ApiUrls;
import com.ralberen.keyboard.core.HttpCallback;
import com.ralberen.keyboard.core.HttpManager;
import com.ralberen.keyboard.core.UserManager;
import com.ralberen.keyboard.util.ConfigWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the app's cloud configuration from the server: the user's switches and goods (kept by
 * UserManager) and the ad configuration ("adThird", "scene"). ConfigWatcher and the registered
 * listeners hear when it is in.
 */
public class ConfigManager {

    /**
     * The cloud configuration; its data is an AppCloudBean plus "adThird" and "scene". Built when
     * asked for, so that registering a listener at the start does not fix the host yet.
     */
    static String cloudConfigUrl() {
        return ApiUrls.HOST + "/api/config/cloud";
    }

    public interface ConfigCallback {
        void onConfigResult(String adThird, String scene);
    }

    /** Hears each part of a loaded configuration by its name. */
    public interface ConfigListener {
        void onChanged(String typeName, String config);
    }

    private static final ConfigManager INSTANCE = new ConfigManager();

    private final List<ConfigListener> listeners = new ArrayList<>();
    private volatile boolean loaded;
    /** The ad configuration's slots: slot code id to "1" where the server serves that ad. */
    private volatile JsonObject adSlots = new JsonObject();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Whether the server's ad configuration ("adThird") serves the ad slot. */
    public boolean isAdSlotOn(String slot) {
        JsonObject slots = adSlots;
        return slots.has(slot) && "1".equals(slots.get(slot).getAsString());
    }

    public synchronized void registerListener(ConfigListener listener) {
        listeners.add(listener);
    }

    public void requestConfig(final ConfigCallback callback) {
        HttpManager.request(cloudConfigUrl(), ParamsHelper.getCommonParams(), new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JsonObject json = new Gson().fromJson(result, JsonObject.class);
                    UserManager.setAppCloudBean(new Gson().fromJson(json, AppCloudBean.class));
                    String adThird = json.has("adThird") ? json.get("adThird").toString() : "";
                    String scene = json.has("scene") ? json.get("scene").toString() : "";
                    String localPush = json.has("local_push") ? json.get("local_push").toString() : "";
                    adSlots = json.has("adThird") && json.get("adThird").isJsonObject()
                            ? json.getAsJsonObject("adThird") : new JsonObject();
                    loaded = true;
                    List<ConfigListener> copy;
                    synchronized (ConfigManager.this) {
                        copy = new ArrayList<>(listeners);
                    }
                    for (ConfigListener listener : copy) {
                        listener.onChanged("adThird", adThird);
                        listener.onChanged("scene", scene);
                        listener.onChanged("local_push", localPush);
                    }
                    ConfigWatcher.notifyReady();
                    if (callback != null) {
                        callback.onConfigResult(adThird, scene);
                    }
                } catch (Exception e) {
                    onFailure("", e.getMessage());
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                ConfigWatcher.notifyFailed();
            }
        });
    }
}
