package com.ralberen.keyboard.core;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Receives the answer of a HttpManager request: the response data parsed into the type argument
 * of the subclass (a String callback gets the data text), or the error code and message.
 */
public abstract class HttpCallback<T> {

    /**
     * The type that the response data is parsed into, read from the subclass's type argument.
     */
    public final Type responseType;

    public HttpCallback() {
        Type superclass = getClass().getGenericSuperclass();
        responseType = superclass instanceof ParameterizedType
                ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : String.class;
    }

    public abstract void onSuccess(T result);

    public void onFailure(String code, String msg) {
    }
}
