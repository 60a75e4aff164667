/*
 * Sends HttpManager requests to the test backend, which is started before each test, and waits for
 * the callback with TestBackend.waitUntil. Each callback writes its outcome into AtomicReferences
 * that the test thread reads, and each wait ends as soon as either one is set. The first test
 * expects a decoded, parsed phrase category list; the second expects a server error and an
 * unserved path to both reach onFailure.
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ralberen.keyboard.bean.PhraseCategoryBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.TestBackend;

/** HttpManager's calls as the screens make them, answered by the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpManagerTest {

    @Before
    public void startServer() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
    }

    /** PhraseFragment's request: the encoded category list arrives decoded and parsed. */
    @Test
    public void phraseCategoriesReachTheCallbackParsed() throws Exception {
        AtomicReference<List<PhraseCategoryBean>> result = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        // The callback's type, a list of PhraseCategoryBean, is what the response is parsed into.
        HttpManager.request(ApiUrls.PHRASE_CATEGORY, Collections.singletonMap("datatype", "-2"), false,
                new HttpCallback<List<PhraseCategoryBean>>() {
                    @Override
                    public void onSuccess(List<PhraseCategoryBean> categories) {
                        result.set(categories);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        error.set(code + " " + msg);
                    }
                });
        TestBackend.waitUntil(() -> result.get() != null || error.get() != null);

        assertNull(error.get());
        // The backend answers with four categories; the third, "开场白", lists an item with id "102"
        // first.
        assertEquals(4, result.get().size());
        assertEquals("开场白", result.get().get(2).name);
        assertEquals("102", result.get().get(2).list.get(0).id);
    }

    /** A server error code and message reach onFailure; a call that gets no answer gets "-1". */
    @Test
    public void failuresReachOnFailure() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        // An unknown article id makes the server reply with its own error code and message, which
        // arrive as "404 文章不存在".
        HttpManager.request(ApiUrls.ARTICLE_DETAIL, Collections.singletonMap("article_id", "none"),
                new HttpCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        result.set(data);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        error.set(code + " " + msg);
                    }
                });
        TestBackend.waitUntil(() -> result.get() != null || error.get() != null);
        assertNull(result.get());
        assertEquals("404 文章不存在", error.get());

        // Cleared so the next wait ends on the second call's outcome; result is still null from
        // the first.
        error.set(null);
        // A path the backend does not serve: onFailure gets "-1" rather than an HTTP status.
        HttpManager.request(ApiUrls.HOST + "/api/none", Collections.<String, String>emptyMap(),
                new HttpCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        result.set(data);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        error.set(code);
                    }
                });
        TestBackend.waitUntil(() -> result.get() != null || error.get() != null);
        assertNull(result.get());
        assertEquals("-1", error.get());
    }
}
