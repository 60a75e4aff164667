package com.ralberen.keyboard.core;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <Pre>
 * Toast 服务代理: hands each call on to the system's toast service; a failure there (such as a
 * window token gone by the time the toast shows) is logged instead of crashing the app.
 * </Pre>
 */
public class ToastProxyHandler implements InvocationHandler {
    private static final String TAG = "ToastProxyHandler";
    private final Object service;

    public ToastProxyHandler(Object service) {
        this.service = service;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(service, args);
        } catch (InvocationTargetException e) {
            Log.w(TAG, method.getName() + " failed", e.getCause());
            // The toast calls return nothing; a boolean answer is false.
            return method.getReturnType() == boolean.class ? false : null;
        }
    }
}
