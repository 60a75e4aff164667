/*
 * Sends parameter-map requests to the server and reports results to an HttpCallback on the main
 * thread. The public overloads fix flag combinations and lead into sendRequest, either directly or
 * through the seven-argument request. That request first serves a stored copy when a cache
 * duration is set and the copy is younger than it. sendRequest merges base or common parameters,
 * the caller's map and the login token, picks a service, parses the JSON envelope, optionally
 * decrypts its data field, and writes the cache on a successful cached call.
 */
package com.ralberen.keyboard.core;

import android.text.TextUtils;
import android.util.Log;

import com.ralberen.biz.utils.ParamsHelper;
import com.ralberen.keyboard.R;
import com.cyralin.llibrary.constant.SwitchConfig;
import com.cyralin.llibrary.manager.EncryptManager;
import com.cyralin.llibrary.utils.AppUtils;
import com.cyralin.llibrary.utils.ContextUtils;
import com.cyralin.llibrary.utils.JsonUtils;
import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.cyralin.llibrary.utils.text.StringUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class HttpManager {

    private static final String LOG_TAG = "HttpManager";

    private static final ApiService plainService;
    private static final ApiService rawService;
    private static final ApiService noCacheService;

    private static String lastErrorMessage = "";
    /**
     * Starts true but the static block replaces it with the test-server switch; it gates every
     * Log.d here, which prints full parameter maps and responses.
     */
    private static boolean debugEnabled = true;

    private static final ApiService cachedService;

    static {
        cachedService = ApiClient.createServiceWithFlag(ApiService.class, true);
        plainService = ApiClient.getServiceWithFlag(ApiService.class, true);
        noCacheService = ApiClient.getServiceWithFlag(ApiService.class, false);
        rawService = ApiClient.createHeaderService(ApiService.class);
        debugEnabled = SwitchConfig.TEST_SERVER;
    }

    /**
     * 86,400,000 ms, the lifetime used by the daily and cached helpers.
     */
    public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;
    private static final String CACHE_TIME_PREFIX = "Main_TIME-";

    /**
     * Positionally this sets usePlainHeader true, encrypt true and useGlobalParams false with no
     * caching, so the data field is delivered without decryption and base parameters are sent.
     */
    public static <T> void request(String url, Map<String, String> map, HttpCallback<T> callback) {
        sendRequest(url, map, true, false, true, false, 0, null, callback);
    }

    /**
     * The two flags fill sendRequest's usePlainHeader and encrypt slots in that order, with
     * useGlobalParams false; only (false, true) decrypts the data field.
     */
    public static <T> void request(String url, Map<String, String> map, boolean encrypt,
                                   boolean defaultParams, HttpCallback<T> callback) {
        sendRequest(url, map, encrypt, false, defaultParams, false, 0, null, callback);
    }

    /**
     * The flag fills the usePlainHeader slot with encrypt fixed true, so passing false decrypts
     * the data field and passing true returns it as received.
     */
    public static <T> void request(String url, Map<String, String> map, boolean encrypt,
                                   HttpCallback<T> callback) {
        sendRequest(url, map, encrypt, false, true, false, 0, null, callback);
    }

    /**
     * The first flag fills the usePlainHeader slot, with encrypt fixed true, useGlobalParams false
     * and no caching.
     */
    public static <T> void request(String url, Map<String, String> map, boolean encrypt,
                                   boolean plainBody, boolean defaultParams,
                                   HttpCallback<T> responseCallback) {
        sendRequest(url, map, encrypt, plainBody, true, false, 0, null, responseCallback);
    }

    /**
     * Passes the four flags straight through in sendRequest's order (usePlainHeader,
     * enableHeaderLayer, encrypt, useGlobalParams) without caching.
     */
    public static <T> void request(String url, Map<String, String> map, boolean encrypt,
                                   boolean hasCacheHeader, boolean defaultParams,
                                   boolean encryptFlag, HttpCallback<T> callback) {
        sendRequest(url, map, encrypt, hasCacheHeader, defaultParams, encryptFlag, 0, null, callback);
    }

    /**
     * Sends the common parameters with usePlainHeader true, so the data field comes back
     * undecrypted through rawService.
     */
    public static <T> void requestSecure(String url, Map<String, String> map,
                                         HttpCallback<T> callback) {
        sendRequest(url, map, true, false, true, true, 0, null, callback);
    }

    /**
     * One-day cached call with common parameters; a repeat with the same url and map within 24
     * hours is answered from storage.
     */
    public static <T> void requestDaily(String url, Map<String, String> params,
                                        HttpCallback<T> callback) {
        request(url, params, true, true, true, ONE_DAY_MILLIS, callback);
    }

    public static <T> void requestDailyPlain(String url, Map<String, String> params,
                                             HttpCallback<T> callback) {
        request(url, params, true, true, false, ONE_DAY_MILLIS, callback);
    }

    /**
     * cacheFlag becomes usePlainHeader: false means the data is decrypted before it is delivered
     * and cached.
     */
    public static <T> void requestCachedFlag(String url, Map<String, String> params,
                                             boolean cacheFlag, HttpCallback<T> callback) {
        request(url, params, cacheFlag, true, false, ONE_DAY_MILLIS, callback);
    }

    private static <T> void requestCached(String url, Map<String, String> params, boolean encrypt,
                                          boolean encryptFlag, HttpCallback<T> callback) {
        request(url, params, encrypt, true, false, ONE_DAY_MILLIS, callback);
    }

    /**
     * 请求服务器
     *
     * @param usePlainHeader  true:返回原始数据，不解密
     * @param encrypt         true:需要加解密
     * @param cacheDuration   Http缓存时间，单位是毫秒，且默认是不缓存的
     */
    public static <T> void request(String url, Map<String, String> map, boolean usePlainHeader,
                                   boolean encrypt, boolean useGlobalParams, long cacheDuration,
                                   HttpCallback<T> callback) {

        // Copies the common language into the caller's map before the key is built, so entries
        // differ per language; the caller's map object itself changes, and a null map skips this.
        if (ParamsHelper.getCommonParams().containsKey("language") && map != null)
            map.put("language", ParamsHelper.getCommonParams().get("language"));

        String cacheKey = "";
        // The key is the MD5 of url, a dash and the map's JSON, so the same url with other
        // parameters gets its own entry.
        if (cacheDuration != 0) {
            cacheKey = AppUtils
                    .md5(url + "-" + JsonUtils.toJson(map));
        }

        try {
            // Fresh when the stored time is under cacheDuration ago: stored at T and asked at T
            // plus 3 hours gives 10,800,000 < 86,400,000, a hit. A missing timestamp reads as 0,
            // so the call goes to the network.
            if (cacheDuration != 0 && System.currentTimeMillis() -
                    CacheHelper.getProcessLong(ContextUtils.getContext(), CACHE_TIME_PREFIX + cacheKey, 0) < cacheDuration) {

                String result = CacheHelper.getProcessString(ContextUtils.getContext(), "Main_" + cacheKey,
                        "");

                if (debugEnabled) {
                    Log.d(LOG_TAG, "cache url=" + url + "\nmap=" + JsonUtils.toJson(map) + "\ndata=" + result);
                }

                // A cache hit calls the callback synchronously on the calling thread, unlike
                // network results, which are posted to the main handler.
                if (callback != null) {
                    if (callback.responseType == String.class) {
                        HttpCallback<String> stringCallback = (HttpCallback<String>) callback;
                        stringCallback.onSuccess(result);
                        if (stringCallback instanceof ApiCallback) {
                            ((ApiCallback) stringCallback).onSuccess(result, result);
                        }
                    } else {
                        Object object = JsonUtils.fromJson(result, callback.responseType);
                        callback.onSuccess((T) object);
                        if (callback instanceof ApiCallback) {
                            ((ApiCallback) callback).onSuccess(object, result);
                        }
                    }
                }
                return;
            }

            sendRequest(url, map, usePlainHeader, false, encrypt, useGlobalParams, cacheDuration,
                    cacheKey, callback);
        } catch (Exception e) {
            // Any exception in the cache branch, such as from parsing the stored JSON, falls back
            // to a network request with the same key.
            e.printStackTrace();
            sendRequest(url, map, usePlainHeader, false, encrypt, useGlobalParams, cacheDuration,
                    cacheKey, callback);
        }
    }

    public static <T> void sendRequest(String url, Map<String, String> map, boolean usePlainHeader,
                                       boolean enableHeaderLayer, boolean encrypt,
                                       boolean useGlobalParams, long cacheDuration,
                                       String cacheKey, HttpCallback<T> callback) {
        // Defaults go in first and the caller's map over them, so caller values win on duplicate
        // keys.
        HashMap params = new HashMap<>(useGlobalParams ? ParamsHelper.getCommonParams()
                : ParamsHelper.getBaseParams(ContextUtils.getApplication()));
        if (map != null) {
            params.putAll(map);
        }
        // The signed-in account's login token goes with every request, so the server knows whose
        // it is; a caller's own "lt" (and the common parameters') is kept.
        String token = LoginHelper.getToken(ContextUtils.getContext());
        if (!params.containsKey("lt") && !TextUtils.isEmpty(token)) {
            params.put("lt", token);
        }
        // Common-parameter and plain-header requests use rawService; only base-parameter requests
        // with usePlainHeader false use noCacheService.
        ApiService targetService = useGlobalParams ? rawService :
                (usePlainHeader ? rawService : noCacheService);
        ApiClient.requestWithRetry(0, targetService.request(url, params), new ApiClient.ResultCallback() {
            @Override
            public void response(Object o) {
                parseResponseBody((ResponseBody) o);
            }

            public void parseResponseBody(ResponseBody responseBody) {
                String en = null;
                String de = null;
                String errMsg = null;
                try {
                    if (responseBody != null) {
                        en = responseBody.string();
                        if (!StringUtils.isEmpty(en)) {
                            JSONObject result = new JSONObject(en);
                            String errorCode = result.optString("code");
                            String status = result.optString("status");
                            // Code "0", status "0" or code "200" each count as success; anything
                            // else, including neither field present, is a server error.
                            if ("0".equals(errorCode) || "0".equals(status) || "200".equals(errorCode)) {
                                String data = result.optString("data");
                                // Decryption runs only when usePlainHeader is false and encrypt is
                                // true.
                                if (!usePlainHeader && encrypt) {
                                    data = EncryptManager.nativeDecryptContent(data);
                                }
                                de = data;
                                if (callback != null) {
                                    String content = de;
                                    if (callback.responseType == String.class) {
                                        ContextUtils.getMainHandler().post(() -> deliverSuccess(callback, content));
                                    } else {
                                        // Typed parsing runs here, off the main thread, so a parse
                                        // exception is caught below and becomes the generic
                                        // failure.
                                        Object item = JsonUtils.fromJson(de, callback.responseType);
                                        ContextUtils.getMainHandler().post(() -> deliverSuccess(callback, item, content));
                                    }

                                    // The cache is written only on success with a non-null
                                    // callback, storing the timestamp and the delivered data under
                                    // the keys the seven-argument request reads.
                                    if (cacheDuration != 0) {
                                        CacheHelper.putProcessLong(ContextUtils.getContext(), CACHE_TIME_PREFIX + cacheKey, System.currentTimeMillis());
                                        CacheHelper.putProcessString(ContextUtils.getContext(), "Main_" + cacheKey, de);
                                    }
                                    // A success with a null callback does not return, so it
                                    // reaches the failure logging below.
                                    return;
                                }
                            } else {
                                if (callback != null) {
                                    // Text comes from message, or from msg when message is null or
                                    // empty; the server's own code goes to onFailure.
                                    String msg = result.isNull("message") ? "" : result.optString("message");
                                    if (TextUtils.isEmpty(msg)) {
                                        msg = result.isNull("msg") ? "" : result.optString("msg");
                                    }
                                    errMsg = msg;
                                    String message = msg;
                                    ContextUtils.getMainHandler().post(() -> deliverError(callback, errorCode, message));
                                }
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Static and shared by all requests; it is never reset here.
                    lastErrorMessage = e.getMessage();
                    e.printStackTrace();
                } finally {
                    // The finally block also runs on the return paths above, so those are logged
                    // here when debugging is on.
                    if (debugEnabled && TextUtils.isEmpty(lastErrorMessage)) {
                        Log.d(LOG_TAG, "resp succ url=" + url + "\nmap=" + JsonUtils.toJson(map) + "\nen=" + en + "\nde=" + de + "\nerrMsg=" + errMsg);
                    }
                }

                // 响应为空、解析异常或没有回调时走失败处理
                try {
                    // Reached for a null or empty body, a thrown exception, or a success with no
                    // callback; a callback gets code -1 with the localized retry text.
                    if (debugEnabled) {
                        Log.d(LOG_TAG, "resp err url=" + url + "\nmap=" + JsonUtils.toJson(map) + "\nen=" + en + "\nde" + de + "\n " +
                                ContextUtils.getResources().getString(R.string.http_request_fail_please_again) + lastErrorMessage);
                    }
                    if (callback != null) {
                        ContextUtils.getMainHandler().post(() -> deliverFailure(callback));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void deliverSuccess(HttpCallback callback, String output) {
                callback.onSuccess(output);
                if (callback instanceof ApiCallback) {
                    ((ApiCallback) callback).onSuccess(output, output);
                }
            }

            private void deliverSuccess(HttpCallback callback, Object output, String s) {
                callback.onSuccess(output);
                if (callback instanceof ApiCallback) {
                    ((ApiCallback) callback).onSuccess(output, s);
                }
            }

            private void deliverError(HttpCallback callback, String status, String message) {
                callback.onFailure(status, message);
            }

            // Request-level errors give the callback the same -1 failure as an unreadable
            // response; errCode itself is only logged.
            @Override
            public void errCode(String errCode) {
                try {
                    if (debugEnabled) {
                        Log.d(LOG_TAG, "url=" + url + "\nmap=" + JsonUtils.toJson(map) + "\n e=" + errCode);
                    }
                    if (callback != null) {
                        ContextUtils.getMainHandler().post(() -> deliverFailure(callback));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void deliverFailure(HttpCallback callback) {
                callback.onFailure("-1",
                        ContextUtils.getResources().getString(R.string.http_request_fail_please_again));
            }
        });
    }

}
