package com.ralberen.keyboard.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ralberen.biz.BusinessInterface;
import com.ralberen.biz.BusinessService;
import com.ralberen.biz.IAppModuleInterface;

/**
 * Hands out the client of the business service. The first call binds the service; until it is
 * connected (and after it has died) there is no client, and the call answers null. The binding
 * belongs to one application: a new one (a new process) binds anew.
 */
public class BizClientProvider {

    private static volatile BusinessInterface client;
    private static boolean binding;
    private static Context application;

    private static final ServiceConnection CONNECTION = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            client = new BusinessInterface(IAppModuleInterface.Stub.asInterface(service));
            binding = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            client = null;
            binding = false;
        }
    };

    public static synchronized BusinessInterface getBusiness(Context context) {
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
