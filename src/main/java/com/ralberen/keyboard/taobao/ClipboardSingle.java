package com.ralberen.keyboard.taobao;

import android.content.ClipboardManager;
import android.content.Context;

import com.ralberen.biz.utils.BizUtils;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.manage.ContractClipboardContentManager;

/**
 * Watches the clipboard for the keyboard: a newly copied text is offered once as a candidate
 * (ContractClipboardContentManager) the next time the keyboard shows. Only after the privacy
 * consent ({@link BizUtils#isFeatureEnabled()}).
 */
public class ClipboardSingle implements ClipboardManager.OnPrimaryClipChangedListener {

    private static ClipboardSingle instance;

    private final MiYuIMEService service;
    private ClipboardManager clipboardManager;

    private ClipboardSingle(MiYuIMEService service) {
        this.service = service;
    }

    public static synchronized ClipboardSingle getInstance(MiYuIMEService service) {
        if (instance == null || instance.service != service) {
            if (instance != null) {
                instance.onDestroy();
            }
            instance = new ClipboardSingle(service);
        }
        return instance;
    }

    /** Starts listening to the clipboard (once). */
    public void start() {
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                clipboardManager.addPrimaryClipChangedListener(this);
            }
        }
    }

    @Override
    public void onPrimaryClipChanged() {
        if (BizUtils.isFeatureEnabled()) {
            ContractClipboardContentManager.get().setShowClipboardContent(true);
        }
    }

    /** Offers the copied text as a candidate if a new one is waiting. */
    public void showClipboardContent() {
        if (BizUtils.isFeatureEnabled()) {
            ContractClipboardContentManager.get().showClipboardContent(service);
        }
    }

    /** The keyboard is destroyed: the listener goes. */
    public void onDestroy() {
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(this);
            clipboardManager = null;
        }
        synchronized (ClipboardSingle.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
