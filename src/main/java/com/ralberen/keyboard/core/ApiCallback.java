package com.ralberen.keyboard.core;

/**
 * A HttpCallback that also receives the response data text with the parsed result.
 */
public abstract class ApiCallback<T> extends HttpCallback<T> {

    @Override
    public void onSuccess(T result) {
    }

    public abstract void onSuccess(T result, String dataString);
}
