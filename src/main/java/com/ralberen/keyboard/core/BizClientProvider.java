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
 * connected (and after it has died) there is no client, and the call answers null.
 */
public class BizClientProvider {

    private static volatile BusinessInterface client;
    private static boolean binding;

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
        BusinessInterface current = client;
        if (current != null && current.asBinder().isBinderAlive()) {
            return current;
        }
        client = null;
        if (!binding && context != null) {
            Context app = context.getApplicationContext();
            binding = app.bindService(new Intent(app, BusinessService.class), CONNECTION, Context.BIND_AUTO_CREATE);
        }
        return null;
    }
}
