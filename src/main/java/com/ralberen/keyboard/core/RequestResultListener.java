/*
 * Callback pair: requestSuccess gets a result object, requestErr an error text.
 */
package com.ralberen.keyboard.core;

/**
 * <Pre>
 * 请求结果回调
 * </Pre>
 */
public interface RequestResultListener {
    void requestSuccess(Object data);

    void requestErr(String err);
}
