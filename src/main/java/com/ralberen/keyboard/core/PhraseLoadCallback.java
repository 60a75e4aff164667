package com.ralberen.keyboard.core;

import java.util.Map;

/**
 * A HttpCallback that hands the request's parameters back with the answer, so that a late answer
 * can be matched to the query that asked for it.
 */
public abstract class PhraseLoadCallback<T> extends HttpCallback<T> {

    private final Map<String, String> params;

    public PhraseLoadCallback(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public void onSuccess(T result) {
        onSuccess(params, result);
    }

    @Override
    public void onFailure(String code, String msg) {
        onFailure(params, code, msg);
    }

    public abstract void onSuccess(Map<String, String> params, T result);

    public void onFailure(Map<String, String> params, String code, String msg) {
    }
}
