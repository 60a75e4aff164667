package com.ralberen.biz;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.core.HttpCallback;
import com.ralberen.keyboard.core.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's client of the business service (BusinessService, in its own process). Records,
 * values and unlocks go to the service's store over the binder; requests made through it answer
 * their IBussinessCallback with a Bundle whose "result" is the response text, or with the
 * error message.
 */
public class BusinessInterface {

    private final IAppModuleInterface service;

    public BusinessInterface(IAppModuleInterface service) {
        this.service = service;
    }

    public IBinder asBinder() {
        return service.asBinder();
    }

    /** Records an event of an ad of the given kind in the service's store. */
    public void insertRow(String kind, String event, String arg) throws RemoteException {
        service.replace(kind, arg == null ? event : event + ":" + arg);
    }

    public void saveValue(String key, String value) throws RemoteException {
        service.replace(key, value);
    }

    public Map getAll() throws RemoteException {
        return service.getAll();
    }

    /** Turns an option of an item on or off (option 4: the item is unlocked). */
    public void setOption(String key, int option, boolean enabled) throws RemoteException {
        service.setOption(key, option, enabled);
    }

    public void removeItem(String key) throws RemoteException {
        service.removeItem(key);
    }

    public void save() throws RemoteException {
        service.save();
    }

    /** Hands the outcome of a rewarded task to the service. */
    public void reportResult(boolean result) throws RemoteException {
        service.setActive(result);
    }

    /**
     * Stores the enabled lexicon's file under its id and hands its words to the running keyboard's
     * engine; false when the store or the engine refused it.
     */
    public boolean enableLexicon(String tid, String path) throws RemoteException {
        MiYuIMEService keyboard = MiYuIMEService.getInstance();
        return service.replace(tid, path)
                && (keyboard == null || keyboard.getEngine().appendCellDictNative(tid, path));
    }

    /** Requests url with params; the callback gets the reply's data text. */
    public void startSession(String url, Map<String, String> params, IBussinessCallback callback) {
        HttpManager.request(url, new HashMap<>(params), false, new ResultCallback(callback));
    }

    /**
     * Requests url with params; with raw the callback gets the whole reply, undecoded: its code (0,
     * as a reply delivered as a success has) and its data.
     */
    public void submitWithFlag(String url, Map<String, String> params, boolean raw, IBussinessCallback callback) {
        HttpManager.request(url, new HashMap<>(params), raw, !raw, true, 0, new ResultCallback(callback, raw));
    }

    private static class ResultCallback extends HttpCallback<String> {

        private final IBussinessCallback callback;
        private final boolean whole;

        ResultCallback(IBussinessCallback callback) {
            this(callback, false);
        }

        ResultCallback(IBussinessCallback callback, boolean whole) {
            this.callback = callback;
            this.whole = whole;
        }

        @Override
        public void onSuccess(String result) {
            Bundle bundle = new Bundle();
            bundle.putString("result", whole ? reply(result) : result);
            try {
                callback.onBundleResult(bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /** HttpManager hands on the data of a reply whose code was a success: the reply again. */
        private static String reply(String data) {
            try {
                return new JSONObject().put("code", 0).put("data", new JSONTokener(data).nextValue()).toString();
            } catch (JSONException e) {
                return data;
            }
        }

        @Override
        public void onFailure(String code, String msg) {
            try {
                callback.onResultMessage(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
