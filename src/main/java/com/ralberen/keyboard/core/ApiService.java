/*
 * Retrofit interface of the server calls. Each method takes the full endpoint through @Url, which
 * overrides the Retrofit base URL for that call. Form-encoded POSTs send their map as fields, and
 * GETs send it as query parameters. Most methods return an RxJava Observable; uploadFontId and
 * postLog return a Call that the caller has to execute or enqueue itself.
 */
package com.ralberen.keyboard.core;

import com.cyralin.llibrary.bean.BaseBean;
import com.ralberen.biz.bean.LocationBean;
import com.ralberen.biz.bean.SignRecordBean;
import com.ralberen.biz.bean.SpecialUserGuideBean;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The app's server calls. Every call takes the absolute URL (an ApiUrls constant or one the
 * caller has) and its parameters; the HTTP verb follows the name.
 */
public interface ApiService {

    /**
     * request, post, postForm and postWithParams are the same form POST. Each returns the raw body
     * for the caller to parse.
     */
    @FormUrlEncoded
    @POST
    Observable<ResponseBody> request(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> post(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> postForm(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Observable<ResponseBody> postWithParams(@Url String url, @FieldMap Map<String, String> params);

    @GET
    Observable<ResponseBody> withParams(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Observable<ResponseBody> goldDetail(@Url String url, @QueryMap Map<String, String> params);

    /**
     * The typed return values are converted by the converter that the Retrofit instance was built
     * with; ResponseBody methods skip conversion.
     */
    @GET
    Observable<BaseBean> getTms(@Url String url);

    @GET
    Observable<SignRecordBean> getSignInRecord(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Observable<SpecialUserGuideBean> requestGuide(@Url String url, @QueryMap Map<String, String> params);

    @GET
    Observable<ResponseBody> requestSuggestionFont(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Returns a Call, not an Observable, so nothing is sent until the caller runs it.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> uploadFontId(@Url String url, @FieldMap Map<String, String> params);

    @GET
    Observable<ResponseBody> getLexiconList(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Sends the given body as it is, with that body's own content type and no form encoding.
     */
    @POST
    Call<ResponseBody> postLog(@Url String url, @Body RequestBody body);

    @GET
    Observable<LocationBean> getLocation(@Url String url, @QueryMap Map<String, String> params);
}
