/*
 * Both fetches post an empty parameter map to a fixed path under ApiUrls.HOST through HttpManager
 * and relay its callback to the caller's.
 */
package com.ralberen.keyboard.network.protocol;

import com.ralberen.keyboard.core.ApiUrls;
import com.ralberen.keyboard.core.HttpCallback;
import com.ralberen.keyboard.core.HttpManager;
import com.ralberen.keyboard.emoji.bean.DoutuBean;
import com.ralberen.keyboard.emoji.bean.MemeBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The meme lists of the expression page: packs ("doutu") and single memes. Answers arrive on the
 * main thread.
 */
public class NetworkProtocol {

    /**
     * Built once when the class loads, from ApiUrls.HOST as it is then.
     */
    private static final String DOUTU_URL = ApiUrls.HOST + "/api/emoji/doutu";
    private static final String MEME_URL = ApiUrls.HOST + "/api/emoji/memes";

    public interface DoutuCallback {
        void onSuccess(ArrayList<DoutuBean> result);

        void onFailure(String errStr);
    }

    public interface MemeCallback {
        void onSuccess(ArrayList<MemeBean.DataBean> result);

        void onFailure(String errStr);
    }

    /**
     * The callback must not be null: both outcomes call it without a check.
     */
    public void fetchDoutu(final DoutuCallback callback) {
        HttpManager.request(DOUTU_URL, new HashMap<String, String>(), new HttpCallback<ArrayList<DoutuBean>>() {
            @Override
            public void onSuccess(ArrayList<DoutuBean> result) {
                // A null list is passed on as an empty one, so a successful caller never has to
                // check for null.
                callback.onSuccess(result == null ? new ArrayList<DoutuBean>() : result);
            }

            @Override
            public void onFailure(String code, String msg) {
                // Only the message goes on; the server's code is dropped, so callers cannot tell
                // failures apart by code.
                callback.onFailure(msg);
            }
        });
    }

    public void fetchMemes(final MemeCallback callback) {
        HttpManager.request(MEME_URL, new HashMap<String, String>(), new HttpCallback<ArrayList<MemeBean.DataBean>>() {
            @Override
            public void onSuccess(ArrayList<MemeBean.DataBean> result) {
                callback.onSuccess(result == null ? new ArrayList<MemeBean.DataBean>() : result);
            }

            @Override
            public void onFailure(String code, String msg) {
                callback.onFailure(msg);
            }
        });
    }
}
