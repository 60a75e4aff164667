package com.ralberen.keyboard.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes WeChat pay results to the pay models waiting for them.
 */
public class ShareHelper {

    /** Hears whether a WeChat payment succeeded. */
    public interface WxPayResultListener {
        void onResult(boolean isSuccess);
    }

    private static final ShareHelper INSTANCE = new ShareHelper();

    private final List<WxPayResultListener> listeners = new ArrayList<>();

    public static ShareHelper createShareHelper() {
        return INSTANCE;
    }

    public synchronized void addWxPayResultListener(WxPayResultListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeWxPayResultListener(WxPayResultListener listener) {
        listeners.remove(listener);
    }
}
