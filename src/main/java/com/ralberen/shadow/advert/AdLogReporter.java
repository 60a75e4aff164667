/*
 * Builds ad show and click log records, keeps each show record under a caller-supplied key so a
 * later click can be reported from it, and uploads every record as encrypted, gzip-compressed
 * JSON. recordShow fills an AdLogBean, stores it in pendingLog and passes it to sendAdLog.
 * recordClick reuses the stored bean, and discardPendingLog drops it. sendAdLog assembles the JSON
 * on BackgroundExecutor, and sendLogJson posts it to ApiUrls.AD_LOG through postEncryptedLog,
 * which retries network failures. The singleton's pendingLog is a plain HashMap shared by all
 * callers.
 */
package com.ralberen.shadow.advert;

import com.ralberen.biz.utils.ParamsHelper;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.ralberen.keyboard.core.ApiClient;
import com.ralberen.keyboard.core.ApiService;
import com.ralberen.keyboard.core.ApiUrls;
import com.ralberen.biz.bean.AdLogBean;
import com.ralberen.biz.utils.ReportIds;
import com.cyralin.llibrary.manager.EncryptManager;
import com.cyralin.llibrary.manager.EncryptManager;
import com.cyralin.llibrary.utils.BackgroundExecutor;
import com.cyralin.llibrary.utils.IOUtils;

import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.BufferedSink;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdLogReporter {

    /**
     * Lazily created by getInstance; all reporting goes through this one instance, so pendingLog
     * is shared process-wide.
     */
    private static AdLogReporter instance;
    /**
     * Maps the code passed to recordShow to its show record. An entry stays until
     * discardPendingLog removes it or the same code is recorded again and replaces it. The map is
     * not synchronized.
     */
    private HashMap<String, AdLogBean> pendingLog = new HashMap<>();
    /**
     * Top-level keys of the uploaded JSON: CONTENT_KEY holds an array with one object per record,
     * and PARAM_KEY holds the common request parameters.
     */
    public static final String CONTENT_KEY = "content";
    public static final String PARAM_KEY = "param";
    public static final String BATCH_NO_KEY = "batchno";

    private AdLogReporter() {
    }

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test stops two threads that both saw null from each creating an instance.
     */
    public static AdLogReporter getInstance() {
        if (instance == null) {
            synchronized (AdLogReporter.class) {
                if (instance == null) {
                    instance = new AdLogReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Outcome of one postEncryptedLog upload: onSuccess for a decrypted reply whose status is "0",
     * and onFailure for a missing body, an unreadable reply or a fourth network failure.
     */
    public interface ReportCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * 带回调的加密上报（gzip 压缩），请求失败时最多重试三次。
     */
    private void postEncryptedLog(final String url, String dataStr, final ReportCallback callback) {
        // Empty or null data returns before any request is made, and neither callback is called.
        if (TextUtils.isEmpty(dataStr)) {
            return;
        }
        // A one-element array lets the anonymous Callback change the count. The same Callback
        // object is re-enqueued on every retry, so this count spans all attempts.
        final int[] retryCount = {0};

        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/json");
            }

            @Override
            public void writeTo(BufferedSink sink) {
                DataOutputStream outStream = null;
                GZIPOutputStream gzipOutStream = null;
                try {
                    outStream = new DataOutputStream(sink.outputStream());
                    gzipOutStream = new GZIPOutputStream(outStream);
                    // The payload is a one-field JSON object whose value is the natively encrypted
                    // text. The whole object is then gzip-compressed, although contentType reports
                    // application/json.
                    String jsonStr = "{\"" + "rOSwHu" + "\":\"" + EncryptManager.nativeBase64Encrypt(dataStr) + "\"}";
                    gzipOutStream.write(jsonStr.getBytes());
                    gzipOutStream.flush();
                    // Closing the gzip stream writes its trailer, and the outer stream is flushed
                    // only afterwards, so the complete compressed data reaches the sink.
                    IOUtils.closeQuietly(gzipOutStream);
                    outStream.flush();
                    IOUtils.closeQuietly(outStream);
                } catch (Exception e) {
                    // Errors are printed and swallowed here; the finally block closes both streams
                    // whether or not the write succeeded.
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(outStream);
                    IOUtils.closeQuietly(gzipOutStream);
                }
            }
        };

        ApiService service = ApiClient.createService(ApiService.class);
        service.postLog(url, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response == null || response.body() == null) {
                    if (callback != null) callback.onFailure();
                    return;
                }
                try {
                    // The reply body is itself encrypted and is decrypted before JSON parsing. Any
                    // decrypt or parse error, including a missing status field, lands in the catch
                    // and reports onFailure.
                    String originalBody = EncryptManager.decrypt(response.body().string());
                    JSONObject jsonObject = new JSONObject(originalBody);
                    // Only status "0" counts as success; any other status returns without calling
                    // either callback.
                    if ("0".equals(jsonObject.getString("status"))) {
                        if (callback != null) callback.onSuccess();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Retry trace: failures 1, 2 and 3 each clone the call, since a Retrofit Call runs
                // only once, and enqueue the clone with this same Callback. The fourth failure
                // reports onFailure, so at most four requests are sent.
                retryCount[0]++;
                if (retryCount[0] <= 3) {
                    Call<ResponseBody> cloneCall = call.clone();
                    cloneCall.enqueue(this);
                } else {
                    if (callback != null) callback.onFailure();
                }
                t.printStackTrace();
            }
        });
    }

    /**
     * 在后台线程组装广告日志并上报。
     */
    private void sendAdLog(final AdLogBean adLogBean) {
        // adType is read on the calling thread before the runnable is queued. A show record queued
        // just before recordClick switches the bean to "sdkclick" therefore keeps "sdkshow" as its
        // key, while the other fields are read later on the background thread.
        final String adType = adLogBean.adType;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Builds {"content":[{adType:{route_id, ecpm, ...}}], "param":{common
                    // params}}, one record per upload.
                    JSONObject logObject = new JSONObject();
                    JSONArray contentArray = new JSONArray();
                    JSONObject contentObject = new JSONObject();
                    JSONObject adTypeObject = new JSONObject();
                    adTypeObject.put("route_id", adLogBean.route_id);
                    adTypeObject.put("ecpm", adLogBean.ecpm);
                    adTypeObject.put("adunit_format", adLogBean.adunit_format);
                    adTypeObject.put("network_placement_id", adLogBean.network_placement_id);
                    adTypeObject.put("platform", adLogBean.platform);
                    adTypeObject.put("pagetype", adLogBean.pagetype);
                    adTypeObject.put("gametype", adLogBean.gametype);
                    adTypeObject.put("logtype", adLogBean.logtype);
                    contentObject.put(adType, adTypeObject);
                    contentArray.put(contentObject);
                    logObject.put(CONTENT_KEY, contentArray);

                    JSONObject paramsObject = new JSONObject();
                    // Every common parameter is copied as a string value into the param object.
                    Map<String, String> params = ParamsHelper.getCommonParams();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        paramsObject.put(entry.getKey(), entry.getValue());
                    }
                    logObject.put(PARAM_KEY, paramsObject);
                    ParamsHelper.getCommonParams();
                    sendLogJson(logObject);
                } catch (Exception e) {
                    // Any JSON or parameter error drops this record, leaving only the printed
                    // stack trace.
                    e.printStackTrace();
                }
            }
        };
        BackgroundExecutor.getInstance().execute(runnable);
    }

    private void sendLogJson(JSONObject logObject) {
        try {
            // Both callback methods are empty, so the upload outcome is not acted on; retries
            // still happen inside postEncryptedLog.
            postEncryptedLog(ApiUrls.AD_LOG, logObject.toString(), new ReportCallback() {
                @Override
                public void onSuccess() {
                }
                @Override
                public void onFailure() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key `code` only indexes pendingLog. The logged route_id is a new ReportIds id made
     * at call time.
     */
    public void recordShow(MediationAdEcpmInfo bestECPM, String code ,String pagetype, String gametype, String adunitFormat) {
        // A null ECPM info or an empty code skips both storing and sending.
        if (bestECPM == null || TextUtils.isEmpty(code)) {
            return;
        }
        AdLogBean adLogBean = new AdLogBean("sdkshow");
        adLogBean.route_id = ReportIds.newReportId();
        adLogBean.ecpm = bestECPM.getEcpm();
        // Platform is derived from the lower-cased SDK name and custom SDK name. The checks are
        // not exclusive and later ones overwrite earlier ones: for example, "pangle_bd" first
        // matches "bd" (baidusdk) and then "pangle", ending as toutiaosdk. A null SDK name skips
        // the mapping even when a custom name exists, and no match leaves platform unset by this
        // method.
        String sdkName = bestECPM.getSdkName();
        if (sdkName != null) {
            sdkName = sdkName.toLowerCase();
            String customSdkName = "";
            if (bestECPM.getCustomSdkName() != null) {
                customSdkName = bestECPM.getCustomSdkName().toLowerCase();
            }
            if (sdkName.contains("gdt") || customSdkName.contains("gdt")) {
                adLogBean.platform = "gdtsdk";
            }
            // These short substrings match loosely: any name containing "ks" or "bd" anywhere
            // counts.
            if (sdkName.contains("ks") || sdkName.contains("kuaishou") || customSdkName.contains("ks") || customSdkName.contains("kuaishou")) {
                adLogBean.platform = "kuaishousdk";
            }
            if (sdkName.contains("baidu") || sdkName.contains("bd") || customSdkName.contains("baidu") || customSdkName.contains("bd")) {
                adLogBean.platform = "baidusdk";
            }
            if (sdkName.contains("csj") || sdkName.contains("pangle") || customSdkName.contains("csj") || customSdkName.contains("pangle")) {
                adLogBean.platform = "toutiaosdk";
            }
        }
        adLogBean.adunit_format = adunitFormat;
        adLogBean.network_placement_id = bestECPM.getSlotId();
        adLogBean.gametype = gametype;
        adLogBean.pagetype = pagetype;
        adLogBean.logtype = "gromore";
        // Storing under code replaces any earlier record for the same code, and recordClick later
        // reads this same object.
        pendingLog.put(code, adLogBean);

        sendAdLog(adLogBean);
    }

    /**
     * Reports a click only for a code that recordShow stored and discardPendingLog has not
     * removed; otherwise it returns quietly.
     */
    public void recordClick(String code) {
        if(TextUtils.isEmpty(code)) {
            return;
        }
        AdLogBean pendingAdLogBean = pendingLog.get(code);
        if (pendingAdLogBean == null) return;
        // This changes the stored bean itself, so the entry stays "sdkclick" and every later click
        // on the same code resends it with the same route_id.
        pendingAdLogBean.adType = "sdkclick";
        AdLogReporter.getInstance().sendAdLog(pendingAdLogBean);
    }

    /**
     * InterstitialAdHelper calls this on ad close and on load error, so later clicks under that
     * code are no longer reported.
     */
    public void discardPendingLog(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (pendingLog.containsKey(code)) {
            pendingLog.remove(code);
        }
    }
}
