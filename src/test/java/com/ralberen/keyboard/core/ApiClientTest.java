/*
 * Sends the lexicon list request through ApiService with ApiClient's retry wrapper against the
 * local backend. Results pass from the callback through atomic references, and the test waits
 * until either a body or an error arrives. It then checks that the answer came on the main
 * looper's thread and holds two lexicons whose bin_url points at the local server.
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.TestBackend;
import okhttp3.ResponseBody;

/** The lexicon market's call (LexiconMiYuFragment): ApiService and ApiClient's retry, answered on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientTest {

    @Before
    public void startServer() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void lexiconListComesBackFromTheServerOnTheMainThread() throws Exception {
        ApiService service = ApiClient.createServiceWithTimeout(ApiService.class, 1000L, 2000L);
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", "1");
        params.put("id", "1");
        AtomicReference<String> body = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        // A retry count of 1 is passed, and request builds the call from the lexicon URL with the
        // page and id parameters.
        ApiClient.requestWithRetry(1, service.request(ApiUrls.LEXICON_LIST, params),
                new ApiClient.ResultCallback<ResponseBody>() {
                    @Override
                    public void response(ResponseBody response) {
                        thread.set(Thread.currentThread());
                        try {
                            // Reading the body can throw; the exception lands in error, so the
                            // test fails with its message instead of waiting on a body that never
                            // comes.
                            body.set(response.string());
                        } catch (Exception e) {
                            error.set(String.valueOf(e));
                        }
                    }

                    @Override
                    public void errCode(String msg) {
                        error.set(String.valueOf(msg));
                    }
                });
        // The wait ends on either outcome, so an errCode call also ends it.
        TestBackend.waitUntil(() -> body.get() != null || error.get() != null);

        assertNull(error.get());
        // Comparing threads proves the callback was delivered on the main thread.
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
        JSONObject answer = new JSONObject(body.get());
        assertEquals("200", answer.getString("code"));
        JSONArray lexicons = answer.getJSONArray("data");
        assertEquals(2, lexicons.length());
        assertTrue(lexicons.getJSONObject(0).getString("bin_url").startsWith("http://127.0.0.1:"));
    }
}
