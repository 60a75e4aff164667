package com.ralberen.keyboard.core;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers that every call of the header client carries: the plain JSON answer is asked
 * for, uncompressed.
 */
public class CommonHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Accept", "application/json")
                .header("Accept-Encoding", "identity")
                .build();
        return chain.proceed(request);
    }
}
