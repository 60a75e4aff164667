package com.ralberen.keyboard.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.ralberen.biz.BusinessInterface;
import com.ralberen.biz.BusinessService;
import com.ralberen.biz.IAppModuleInterface;

/**
 * Hands out the client of the business service. The first call binds the service; until it is
 * connected (and after it has died) there is no client. A call off the main thread waits for the
 * binding on its way (its connection arrives on the main thread), a few seconds at most; one on
 * the main thread answers null meanwhile. The binding belongs to one application: a new one (a
 * new process) binds anew.
 */
public class BizClientProvider {

    private static final long BINDING_WAIT_MS = 5000;

    private static volatile BusinessInterface client;
    private static volatile boolean binding;
    private static Context application;

    private static final ServiceConnection CONNECTION = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A connection without a binder (no such service) gives no client.
            client = service == null ? null : new BusinessInterface(IAppModuleInterface.Stub.asInterface(service));
            connected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            client = null;
            connected();
        }
    };

    private static synchronized void connected() {
        binding = false;
        BizClientProvider.class.notifyAll();
    }

    public static synchronized BusinessInterface getBusiness(Context context) {
        BusinessInterface current = bind(context);
        long end = System.currentTimeMillis() + BINDING_WAIT_MS;
        while (current == null && binding && Looper.myLooper() != Looper.getMainLooper()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            try {
                BizClientProvider.class.wait(left);
            } catch (InterruptedException e) {
                break;
            }
            current = client;
        }
        return current;
    }

    /** The client if connected; else the binding starts (unless on its way) and the answer is null. */
    private static BusinessInterface bind(Context context) {
        Context app = context != null ? context.getApplicationContext() : null;
        if (app != null && app != application) {
            application = app;
            client = null;
            binding = false;
        }
        BusinessInterface current = client;
        if (current != null && current.asBinder().isBinderAlive()) {
            return current;
        }
        client = null;
        if (!binding && app != null) {
            binding = app.bindService(new Intent(app, BusinessService.class), CONNECTION, Context.BIND_AUTO_CREATE);
        }
        return null;
    }
}
