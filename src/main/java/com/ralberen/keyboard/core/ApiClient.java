/*
 * Builds OkHttp clients and Retrofit services for one base URL, and wraps RxJava observables so
 * that results and errors reach a ResultCallback. A static block creates defaultClient and
 * headerClient. The intercepted, secondary and custom clients are derived lazily from
 * defaultClient through newBuilder, built once and then reused. Each captures the interceptor
 * fields as they stand at that moment, so setInterceptors must run before the first service of
 * that kind is requested. The timestamp helpers read a time value and an error flag from each
 * response, store the time in TmsStorage, and then retry, fail or pass the response on.
 */
package com.ralberen.keyboard.core;

import com.cyralin.llibrary.bean.BaseBean;
import com.cyralin.llibrary.constant.SwitchConfig;
import com.cyralin.llibrary.download.rxjava.RxCallAdapterFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.ToStringConverterFactory;

public class ApiClient {
    /**
     * Every Retrofit built here uses this base URL, so relative paths in service interfaces
     * resolve against it.
     */
    private static final String BASE_URL = "https://www.baidu.com/";
    private static OkHttpClient defaultClient;
    /**
     * Both timeouts are in milliseconds (15 * 1000 = 15 seconds); the init methods substitute them
     * for any value at or below zero.
     */
    private static final long DEFAULT_TIMEOUT = 15 * 1000;
    private static final long CONNECT_TIMEOUT = 15 * 1000;
    /**
     * Built by initTimeoutClient with the sign and token interceptors, and shared by every
     * createServiceWithTimeout call afterwards.
     */
    private static OkHttpClient interceptedClient;
    private static Retrofit cachedRetrofit;
    /**
     * Built by initCustomClient with the extra and network interceptors; used by the
     * header-service and executeCustomRequest paths.
     */
    private static OkHttpClient customClient;
    /**
     * defaultClient plus CommonHeaderInterceptor; created together with defaultClient and used
     * only by createService.
     */
    private static OkHttpClient headerClient;
    /**
     * Built by initSecondaryClient with the param and token interceptors; used by getService-style
     * calls and executeRequestWithFlag.
     */
    private static OkHttpClient secondaryClient;
    /**
     * Forwards the request unchanged; the five slots below hold it until setInterceptors replaces
     * them, so clients built before that add no extra logic.
     */
    private static final Interceptor PASS_THROUGH = chain -> chain.proceed(chain.request());
    private static Interceptor paramInterceptor = PASS_THROUGH;
    private static Interceptor tokenInterceptor = PASS_THROUGH;
    private static Interceptor signInterceptor = PASS_THROUGH;
    private static Interceptor extraInterceptor = PASS_THROUGH;
    private static Interceptor networkInterceptor = PASS_THROUGH;
    /**
     * Maps a service interface to the proxy created from cachedRetrofit, so each interface gets
     * one shared instance.
     */
    private static Map<Class, Object> retrofitCache = new HashMap<>();

    static {
        // Runs on class load, so defaultClient exists before the derived-client builders call
        // defaultClient.newBuilder().
        initDefaultClient();
    }
    /**
     * Returns the shared client, rebuilding it first only if the field is null.
     */
    public static OkHttpClient getDefaultClient() {
        if (defaultClient == null) {
            initDefaultClient();
        }
        return defaultClient;
    }
    /**
     * Stores the interceptors by position: i1 param, i2 token, i3 sign, i4 extra, i5 network.
     * Clients already built keep the interceptors they captured, so this must be called before the
     * first service request.
     */
    public static void setInterceptors
            (Interceptor i1, Interceptor i2, Interceptor i3, Interceptor i4, Interceptor i5) {
        paramInterceptor = i1;
        tokenInterceptor = i2;
        signInterceptor = i3;
        extraInterceptor = i4;
        networkInterceptor = i5;
    }
    /**
     * Builds defaultClient with 15-second connect and read timeouts, adding BODY-level logging
     * when SwitchConfig.DEBUG is set, and derives headerClient from it; does nothing when
     * defaultClient already exists.
     */
    private static void initDefaultClient() {
        if (defaultClient == null) {
            if (SwitchConfig.DEBUG) {
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                // BODY level logs headers and the full request and response bodies.
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                defaultClient = new OkHttpClient.Builder()
                        .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                        .addInterceptor(httpLoggingInterceptor)
                        .readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                        .build();
                // newBuilder keeps defaultClient's timeouts, interceptors and connection pool, so
                // headerClient also logs in debug and only adds the header interceptor.
                headerClient = defaultClient.newBuilder()
                        .addInterceptor(new CommonHeaderInterceptor()).build();
            } else {
                defaultClient = new OkHttpClient.Builder().connectTimeout(
                        DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS).readTimeout(
                        DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS).build();
                headerClient = defaultClient.newBuilder().
                        addInterceptor(new CommonHeaderInterceptor()).build();


            }
        }
    }
    /**
     * Creates a new Retrofit over headerClient on every call, with JSON conversion and Rx call
     * adaptation; nothing is cached.
     */
    public static <S> S createService(Class<S> serviceClass) {
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(headerClient)
                .addConverterFactory(JsonConverterFactories.create())
                .addCallAdapterFactory(
                        RxCallAdapterFactory.create())
                .build();
        return mRetrofit.create(serviceClass);
    }

    /**
     * Builds cachedRetrofit over defaultClient on first use, so these services carry no
     * common-header interceptor. It then hands out one proxy per interface from retrofitCache.
     */
    public static <S> S getCachedService(Class<S> serviceClass) {
        if (cachedRetrofit == null) {
            cachedRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(defaultClient)
                    .addConverterFactory(JsonConverterFactories.create())
                    .addCallAdapterFactory(
                            RxCallAdapterFactory.create())
                    .build();
        }
        if (!retrofitCache.containsKey(serviceClass)) {
            S service = cachedRetrofit.create(serviceClass);
            retrofitCache.put(serviceClass, service);
            return service;
        }
        // The unchecked cast holds because the value was stored under this same Class key.
        return (S) retrofitCache.get(serviceClass);
    }

    /**
     * Like createService, but over defaultClient and with ToStringConverterFactory in place of the
     * JSON converter factory.
     */
    public static <S> S createServiceWithStringConverter(Class<S> serviceClass) {
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(defaultClient)
                .addConverterFactory(new ToStringConverterFactory())
                .addCallAdapterFactory(
                        RxCallAdapterFactory.create())
                .build();
        return mRetrofit.create(serviceClass);
    }

    /**
     * Synchronized so that the one-time build of interceptedClient and its use here happen under
     * the class lock; the timeout arguments only matter on the call that first builds the client.
     */
    public static synchronized <S> S createServiceWithTimeout(
            Class<S> serviceClass, long connectTimeout, long readTimeout) {
        initTimeoutClient(connectTimeout, readTimeout);
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(interceptedClient)
                .addConverterFactory(JsonConverterFactories.create())
                .addCallAdapterFactory(
                        RxCallAdapterFactory.create())
                .build();
        return mRetrofit.create(serviceClass);
    }

    public static synchronized <S> S createDefaultService(Class<S> serviceClass) {
        return createServiceWithTimeout(serviceClass,
                ApiClient.CONNECT_TIMEOUT, ApiClient.DEFAULT_TIMEOUT);
    }

    public static synchronized <S> S createServiceWithFlag(Class<S> serviceClass, boolean cacheAndToken) {
        return createDefaultService(serviceClass);
    }
    /**
     * Entry point without its own lock; createServiceWithTimeout takes the class lock itself.
     */
    public static <S> S createTimeoutService(Class<S> serviceClass) {
        return createServiceWithTimeout(serviceClass, CONNECT_TIMEOUT, DEFAULT_TIMEOUT);
    }
    /**
     * Replaces non-positive timeouts with the defaults (for example, (0, 5000) becomes (15000,
     * 5000)), then builds interceptedClient from defaultClient only while the field is still null.
     */
    private static void initTimeoutClient(long connectTimeout, long readTimeout) {
        if (connectTimeout <= 0) {
            connectTimeout = CONNECT_TIMEOUT;
        }
        if (readTimeout <= 0) {
            readTimeout = DEFAULT_TIMEOUT;
        }
        if (SwitchConfig.DEBUG) {
            if (interceptedClient == null) {
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                // Application interceptors run in the order they are added, so the sign
                // interceptor sees each request before the token interceptor.
                interceptedClient = defaultClient.newBuilder()
                        .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                        .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                        .addInterceptor(httpLoggingInterceptor)
                        .addInterceptor(signInterceptor)
                        .addInterceptor(tokenInterceptor).build();
            }
            // Returning here keeps the release build below from also running in debug.
            return;
        }
        if (interceptedClient == null) {
            interceptedClient = defaultClient.newBuilder()
                    .addInterceptor(signInterceptor)
                    .addInterceptor(tokenInterceptor).build();
        }
    }
    public static synchronized <S> S getServiceWithFlag(Class<S> serviceClass, boolean cacheAndToken) {
        return getServiceWithTimeout(serviceClass, CONNECT_TIMEOUT, DEFAULT_TIMEOUT, cacheAndToken);
    }

    /**
     * Takes the secondaryClient path with the 15-second defaults.
     */
    public static synchronized <S> S getService(Class<S> serviceClass) {
        return getServiceWithFlag(serviceClass, false);
    }
    /**
     * When cacheAndToken is true, requests go through customClient; otherwise they go through
     * secondaryClient. The initCustomClient call here is the one that can apply the caller's
     * timeouts, because the later call inside createHeaderService finds the client already built.
     */
    public static synchronized <S> S getServiceWithTimeout(Class<S> serviceClass,
                                                           long connectTimeout, long readTimeout,
                                                           boolean cacheAndToken) {
        if (cacheAndToken) {
            initCustomClient(connectTimeout, readTimeout);
            return createHeaderService(serviceClass);
        }
        initSecondaryClient(connectTimeout, readTimeout, cacheAndToken);
        return createSecondaryService(serviceClass);
    }

    public static synchronized <S> S getServiceWithTimeoutDefault(Class<S> serviceClass, long connectTimeout,
                                                                  long readTimeout) {
        return getServiceWithTimeout(serviceClass, connectTimeout, readTimeout, false);
    }
    /**
     * Expects initSecondaryClient to have run first, since secondaryClient starts out null.
     */
    public static synchronized <S> S createSecondaryService(Class<S> serviceClass) {
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(secondaryClient)
                .addConverterFactory(JsonConverterFactories.create())
                .addCallAdapterFactory(RxCallAdapterFactory.create())
                .build();
        return mRetrofit.create(serviceClass);
    }
    /**
     * Uses the same default substitution as initTimeoutClient, then builds secondaryClient once,
     * with the param then token interceptors and the given timeouts.
     */
    private static void initSecondaryClient(long connectTimeout,
                                            long readTimeout, boolean cacheAndToken) {
        if (connectTimeout <= 0) {
            connectTimeout = CONNECT_TIMEOUT;
        }
        if (readTimeout <= 0) {
            readTimeout = DEFAULT_TIMEOUT;
        }
        if (SwitchConfig.DEBUG) {
            if (secondaryClient == null) {
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                secondaryClient = defaultClient.newBuilder().connectTimeout(connectTimeout,
                        TimeUnit.MILLISECONDS)
                        .addInterceptor(httpLoggingInterceptor)
                        .addInterceptor(paramInterceptor)
                        .addInterceptor(tokenInterceptor)
                        .readTimeout(readTimeout, TimeUnit.MILLISECONDS).build();
            }
            return;
        }
        if (secondaryClient == null) {
            secondaryClient = defaultClient.newBuilder().connectTimeout(
                    connectTimeout, TimeUnit.MILLISECONDS)
                    .addInterceptor(paramInterceptor)
                    .addInterceptor(tokenInterceptor)
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS).build();
        }
    }
    /**
     * Passes the defaults, so customClient keeps whatever timeouts it was first built with.
     */
    public static <S> S createHeaderService(Class<S> serviceClass) {
        return createCustomTimeoutService(serviceClass, CONNECT_TIMEOUT, DEFAULT_TIMEOUT);
    }
    /**
     * Builds customClient if needed, then a fresh Retrofit over it with JSON conversion.
     */
    public static <S> S createCustomTimeoutService(
            Class<S> serviceClass, long connectTimeout, long readTimeout) {
        initCustomClient(connectTimeout, readTimeout);
        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(customClient)
                .addConverterFactory(JsonConverterFactories.create())
                .addCallAdapterFactory(
                        RxCallAdapterFactory.create())
                .build();
        return mRetrofit.create(serviceClass);
    }
    /**
     * Defaults non-positive timeouts, then builds customClient once with the extra then network
     * interceptors; in debug, a BODY logger is added ahead of them.
     */
    private static void initCustomClient(long connectTimeout, long readTimeout) {
        if (connectTimeout <= 0) {
            connectTimeout = CONNECT_TIMEOUT;
        }
        if (readTimeout <= 0) {
            readTimeout = DEFAULT_TIMEOUT;
        }
        if (SwitchConfig.DEBUG) {
            if (customClient == null) {
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                customClient = defaultClient.newBuilder().
                        connectTimeout(
                                connectTimeout, TimeUnit.MILLISECONDS).
                        readTimeout(readTimeout, TimeUnit.MILLISECONDS).
                        addInterceptor(httpLoggingInterceptor).
                        addInterceptor(extraInterceptor).
                        addInterceptor(networkInterceptor).
                        build();
            }
            return;
        }
        if (customClient == null) {
            customClient = defaultClient.newBuilder().addInterceptor(extraInterceptor).
                    addInterceptor(networkInterceptor).
                    build();
        }
    }

    /**
     * Passes each value and error to resultCallback and ignores onCompleted. It returns the result
     * of subscribe to the caller.
     */
    public static <S> rx.Subscription subscribeOnIo(rx.Observable<S> observable,
                                                                        final ResultCallback<S> resultCallback) {
        rx.Subscriber<S> subscriber = new rx.Subscriber<S>() {
            @Override
            public void onError(Throwable e) {
                // The try guards the callback, so an exception thrown by errCode is printed
                // instead of escaping onError.
                try {
                    if (resultCallback != null && e != null) {
                        // getMessage can return null, so errCode may receive null.
                        resultCallback.errCode(e.getMessage());
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(S s) {
                if (resultCallback != null) {
                    resultCallback.response(s);
                }
            }

            @Override
            public void onCompleted() {
            }
        };
        // Subscribes on SchedulerUtil.io() and delivers on the scheduler from
        // AndroidSchedulerHolder.getMainThread(); the identity map passes each value through
        // unchanged.
        return observable.
                map(new rx.functions.Func1<S, S>() {
                    @Override
                    public S call(S s) {
                        return s;
                    }
                }).
                subscribeOn(
                        SchedulerUtil.io()).
                observeOn(
                        AndroidSchedulerHolder.getMainThread()).
                subscribe(subscriber);
    }
    /**
     * Both scheduler steps use SchedulerUtil.defaultScheduler(). The result of subscribe is dropped, so
     * the caller gets nothing back.
     */
    public static <S> void subscribeWithMainThread(
            rx.Observable<S> observable, final ResultCallback<S> resultCallback) {
        rx.Subscriber<S> subscriber = new rx.Subscriber<S>() {
            @Override
            public void onError(Throwable e) {
                if (resultCallback != null && e != null) {
                    resultCallback.errCode(e.getMessage());
                }
                e.printStackTrace();
            }

            @Override
            public void onNext(S s) {
                if (resultCallback != null) {
                    resultCallback.response(s);
                }
            }

            @Override
            public void onCompleted() {
            }
        };
        observable.
                map(new rx.functions.Func1<S, S>() {
                    @Override
                    public S call(S s) {
                        return s;
                    }
                })
                .subscribeOn(
                        SchedulerUtil.defaultScheduler())
                .observeOn(
                        SchedulerUtil.defaultScheduler())
                .subscribe(subscriber);
    }
    /**
     * Uses the same subscriber shape as subscribeWithMainThread, but both subscribing and delivery
     * use SchedulerUtil.io(), so the callbacks run on that scheduler.
     */
    public static <S> void subscribeWithIoScheduler(
            rx.Observable<S> observable, final ResultCallback<S> resultCallback) {
        rx.Subscriber<S> subscriber = new rx.Subscriber<S>() {
            @Override
            public void onError(Throwable e) {
                if (resultCallback != null && e != null) {
                    resultCallback.errCode(e.getMessage());
                }
                e.printStackTrace();
            }

            @Override
            public void onNext(S s) {
                if (resultCallback != null) {
                    resultCallback.response(s);
                }
            }

            @Override
            public void onCompleted() {
            }
        };
        observable.
                map(new rx.functions.Func1<S, S>() {
                    @Override
                    public S call(S s) {
                        return s;
                    }
                })
                .subscribeOn(
                        SchedulerUtil.io())
                .observeOn(
                        SchedulerUtil.io())
                .subscribe(subscriber);
    }
    /**
     * Subscribes through subscribeOnIo and checks each response for a server time and an error
     * flag before passing it on. Example: called with 0, a flagged response resubscribes with 1,
     * and a second flagged response sends errCode(null). Errors from the observable are forwarded
     * without a retry.
     */
    public static <S> void requestWithRetry(int currentRetry, final rx.Observable<S> observable, final ResultCallback<S> resultCallback) {
        ApiClient.subscribeOnIo(observable, new ResultCallback<S>() {
            @Override
            public synchronized void response(S response) {
                try {
                    long timestamp;
                    boolean timedOut;
                    // BaseBean supplies the time and the flag directly; a raw body is parsed as
                    // JSON for "time" and "code"; any other type throws and ends in errCode.
                    if (response instanceof BaseBean) {
                        BaseBean m = (BaseBean) response;
                        timestamp = m.getT();
                        timedOut = m.isTmsError();
                    } else if (response instanceof ResponseBody) {
                        // The body can be read only once, so it is rebuilt from the read text
                        ResponseBody body = (ResponseBody) response;
                        String result = body.string();
                        JSONObject obj = new JSONObject(result);
                        timestamp = obj.optLong("time");
                        String code = obj.optString("code");
                        // Only the string code "-3" sets the flag; a missing code leaves the flag
                        // false.
                        timedOut = "-3".equals(code);
                        response = (S) ResponseBody.create(body.contentType(), result);
                    } else {
                        throw new IllegalArgumentException("s must instaneof ResponseBody or BaseBean");
                    }
                    // optLong yields 0 for a missing or non-numeric time, so TmsStorage is only
                    // updated when the response carried a positive value.
                    if (timestamp > 0) {
                        TmsStorage.update(String.valueOf(timestamp));
                    }
                    // A timestamp error is retried while currentRetry is below 1
                    if (timedOut) {
                        if (currentRetry >= 1) {
                            if (resultCallback != null) {
                                resultCallback.errCode(null);
                            }
                        } else {
                            // Resubscribes the same observable with the counter raised by one.
                            ApiClient.requestWithRetry(currentRetry + 1, observable, resultCallback);
                        }
                    } else if (resultCallback != null) {
                        resultCallback.response(response);
                    }
                } catch (Exception e) {
                    // Parse failures, the type check and exceptions thrown by the callback all end
                    // here, and are reported through errCode with the exception message.
                    e.printStackTrace();
                    if (resultCallback != null) {
                        resultCallback.errCode(e.getMessage());
                    }
                }
            }

            @Override
            public void errCode(String msg) {
                if (resultCallback != null) {
                    resultCallback.errCode(msg);
                }
            }
        });
    }
    /**
     * Delivers through subscribeWithMainThread and stores the server time the same way as
     * requestWithRetry, but never retries: a flagged response becomes errCode with a fixed
     * message.
     */
    public static <S> void subscribeWithTimestamp(
            final rx.Observable<S> observable, final ResultCallback<S> resultCallback) {
        ApiClient.subscribeWithMainThread(observable, new ResultCallback<S>() {
            @Override
            public void response(S response) {
                try {
                    long timestamp;
                    boolean timedOut;
                    if (response instanceof BaseBean) {
                        BaseBean m = (BaseBean) response;
                        timestamp = m.getT();
                        timedOut = m.isTmsError();
                    } else if (response instanceof ResponseBody) {
                        ResponseBody body = (ResponseBody) response;
                        String result = body.string();
                        JSONObject obj = new JSONObject(result);
                        timestamp = obj.optLong("time");
                        String code = obj.optString("code");
                        timedOut = "-3".equals(code);
                        // Swapping in the rebuilt body lets resultCallback still read content that
                        // was already consumed here.
                        response = (S) ResponseBody.create(body.contentType(), result);
                    } else {
                        throw new IllegalArgumentException("s must instaneof ResponseBody or BaseBean");
                    }
                    if (timestamp > 0) {
                        TmsStorage.update(String.valueOf(timestamp));
                    }
                    if (!timedOut) {
                        resultCallback.response(response);
                    } else if (resultCallback != null) {
                        resultCallback.errCode("时间戳过期");
                    }
                } catch (Exception e) {
                    // Unlike requestWithRetry, the exception is not printed; only its message is
                    // forwarded.
                    if (resultCallback != null) {
                        resultCallback.errCode(e.getMessage());
                    }
                }
            }

            @Override
            public void errCode(String msg) {
                if (resultCallback != null) {
                    resultCallback.errCode(msg);
                }
            }
        });
    }
    /**
     * Delivers the first attempt through subscribeWithIoScheduler, so its callbacks run on the io
     * scheduler. A flagged response is retried once through requestWithRetry, whose callbacks
     * arrive on the main-thread scheduler.
     */
    public static <S> void retryWithCallback(final int currentRetry, final rx.Observable<S> observable, final ResultCallback<S> resultCallback) {
        ApiClient.subscribeWithIoScheduler(observable, new ResultCallback<S>() {
            @Override
            public synchronized void response(S response) {
                try {
                    long timestamp;
                    boolean timedOut;
                    if (response instanceof BaseBean) {
                        BaseBean m = (BaseBean) response;
                        timestamp = m.getT();
                        timedOut = m.isTmsError();
                    } else if (response instanceof ResponseBody) {
                        ResponseBody body = (ResponseBody) response;
                        String result = body.string();
                        JSONObject obj = new JSONObject(result);
                        timestamp = obj.optLong("time");
                        String code = obj.optString("code");
                        timedOut = "-3".equals(code);
                        response = (S) ResponseBody.create(body.contentType(), result);
                    } else {
                        throw new IllegalArgumentException("s must instaneof ResponseBody or BaseBean");
                    }
                    if (timestamp > 0) {
                        TmsStorage.update(String.valueOf(timestamp));
                    }
                    if (timedOut) {
                        if (currentRetry >= 1) {
                            if (resultCallback != null) {
                                resultCallback.errCode(null);
                            }
                        } else {
                            ApiClient.requestWithRetry(currentRetry + 1, observable, resultCallback);
                        }
                    } else {
                        resultCallback.response(response);
                    }
                } catch (Exception e) {
                    if (resultCallback != null) {
                        resultCallback.errCode(e.getMessage());
                    }
                }
            }

            @Override
            public void errCode(String msg) {
                if (resultCallback != null) {
                    resultCallback.errCode(msg);
                }
            }
        });
    }
    /**
     * Uses the same flag handling and single flag retry as retryWithCallback, over subscribeOnIo.
     * Errors from the observable are also resubscribed, through requestWithRetry.
     */
    public static <S> void retryOnError(final int currentRetry, final rx.Observable<S> observable, final ResultCallback<S> resultCallback) {
        ApiClient.subscribeOnIo(observable, new ResultCallback<S>() {
            @Override
            public synchronized void response(S response) {
                try {
                    long timestamp;
                    boolean timedOut;
                    if (response instanceof BaseBean) {
                        BaseBean m = (BaseBean) response;
                        timestamp = m.getT();
                        timedOut = m.isTmsError();
                    } else if (response instanceof ResponseBody) {
                        ResponseBody body = (ResponseBody) response;
                        String result = body.string();
                        JSONObject obj = new JSONObject(result);
                        timestamp = obj.optLong("time");
                        String code = obj.optString("code");
                        timedOut = "-3".equals(code);
                        response = (S) ResponseBody.create(body.contentType(), result);
                    } else {
                        throw new IllegalArgumentException("s must instaneof ResponseBody or BaseBean");
                    }
                    if (timestamp > 0) {
                        TmsStorage.update(String.valueOf(timestamp));
                    }
                    if (timedOut) {
                        if (currentRetry >= 1) {
                            if (resultCallback != null) {
                                resultCallback.errCode(null);
                            }
                        } else {
                            ApiClient.requestWithRetry(currentRetry + 1, observable, resultCallback);
                        }
                    } else {
                        resultCallback.response(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resultCallback.errCode(e.getMessage());
                }
            }

            @Override
            public void errCode(String msg) {
                // Errors are retried while currentRetry is below 3
                if (currentRetry < 3) {
                    // requestWithRetry forwards errors straight to resultCallback. So with
                    // currentRetry 0, a first error leads to one resubscription, and an error on
                    // that attempt is reported directly.
                    ApiClient.requestWithRetry(currentRetry + 1, observable, resultCallback);
                } else {
                    resultCallback.errCode(msg);
                }
            }
        });
    }
    /**
     * Asynchronous call on defaultClient; OkHttp invokes the callback on its own worker thread.
     */
    public static void enqueueRequest(
            Request request, Callback callback) {
        if (defaultClient == null) {
            initDefaultClient();
        }
        defaultClient.newCall(request).enqueue(callback);
    }
    /**
     * Blocks the calling thread and returns null when the call throws IOException, so callers must
     * check for null.
     */
    public static Response executeRequest(Request request) {
        if (defaultClient == null) {
            initDefaultClient();
        }
        Response response = null;
        try {
            response = defaultClient.newCall(request).execute();
        } catch (IOException ignored) {
        }
        return response;
    }
    /**
     * Runs the request on secondaryClient, building it with the default timeouts if needed;
     * returns null on IOException.
     */
    public static Response executeRequestWithFlag(Request request, boolean cacheAndToken) {
        initSecondaryClient(CONNECT_TIMEOUT, DEFAULT_TIMEOUT, cacheAndToken);
        Response response = null;
        try {
            response = secondaryClient.newCall(request).execute();
        } catch (IOException ignored) {
        }
        return response;
    }
    /**
     * Runs the request on customClient, building it with the default timeouts if needed; returns
     * null on IOException.
     */
    public static Response executeCustomRequest(Request request) {
        initCustomClient(CONNECT_TIMEOUT, DEFAULT_TIMEOUT);
        Response response = null;
        try {
            response = customClient.newCall(request).execute();
        } catch (IOException ignored) {
        }
        return response;
    }

    /**
     * Receives either a value through response or a failure through errCode. The message can be
     * null, as when the flag retry is used up or an exception has no message.
     */
    public interface ResultCallback<T> {
        void response(T response);

        void errCode(String msg);
    }
}
