package com.brinotro.chocolateime.gif.fight;

import com.ralberen.biz.bean.GifInfoBean;
import com.ralberen.keyboard.core.ApiUrls;
import com.ralberen.keyboard.core.GifListener;
import com.ralberen.keyboard.core.GifStorage;
import com.ralberen.keyboard.core.HttpCallback;
import com.ralberen.keyboard.core.HttpManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The GIF search of the strip above the candidate bar: the server's GIFs (ApiUrls.GIF_SEARCH) for
 * the editor's text (at most 14 characters) or, for an empty editor, the default set (the keyword
 * GifStorage.DEFAULT_TAG). The listener hears onLoaded with the result, or onError after a failed
 * search, on the main thread. {@link #clear} drops the answers still on their way.
 */
public class GifRequestUtil {

    /** Counts the clears: an answer to a request made before the last clear is dropped. */
    private static volatile int generation;

    /** The GIFs for the keyword typed in the editor. */
    public static void requestByKeyword(String keyword, GifListener listener, boolean fromCurrentInput) {
        request(keyword, listener, fromCurrentInput);
    }

    /** The default GIFs, asked when the editor is empty. */
    public static void requestDefault(String keyword, GifListener listener, boolean fromCurrentInput) {
        request(GifStorage.DEFAULT_TAG, listener, fromCurrentInput);
    }

    /** Drops the answers of earlier requests. */
    public static void clear() {
        generation++;
    }

    private static void request(String keyword, final GifListener listener, final boolean fromCurrentInput) {
        if (listener == null) {
            return;
        }
        final int asked = generation;
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        HttpManager.request(ApiUrls.GIF_SEARCH, params, new HttpCallback<GifInfoBean>() {
            @Override
            public void onSuccess(GifInfoBean result) {
                if (asked == generation) {
                    listener.onLoaded(result, fromCurrentInput);
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                if (asked == generation) {
                    listener.onError();
                }
            }
        });
    }
}
