/*
 * Uploads a generated picture through ApiRequest to the avatar URL, checks that the progress
 * callback ends at 100, decrypts the answer, and downloads the stored file from the URL it
 * returns. The downloaded bytes must equal the uploaded ones.
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cyralin.llibrary.manager.EncryptManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.TestBackend;
import okhttp3.Request;
import okhttp3.Response;

/** The avatar maker's upload (AvatarEditMiYuAct.saveAvatarLocked) through ApiRequest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiRequestTest {

    @Test
    public void avatarUploadIsStoredAndAnsweredInTheContentEncoding() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
        File picture = File.createTempFile("avatar", ".jpg");
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            // Bytes 0 to 2999 wrap at 256, so byte 300 holds 44; a shifted or cut upload fails the
            // final comparison.
            bytes[i] = (byte) i;
        }
        Files.write(picture.toPath(), bytes);
        // LinkedHashMap keeps "accid" before "file_v2" in the form.
        Map<String, Object> files = new LinkedHashMap<>();
        files.put("accid", "42");
        files.put("file_v2", picture);
        List<Integer> progress = new ArrayList<>();

        Response response = new ApiRequest().execute(ApiUrls.UPLOAD_AVATAR, new LinkedHashMap<String, Object>(),
                files, progress::add, "");

        // The body is encrypted; EncryptManager.decrypt yields the JSON with code "0" and
        // data.url.
        JSONObject answer = new JSONObject(EncryptManager.decrypt(response.body().string()));
        assertEquals("0", answer.getString("code"));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        Response stored = ApiClient.executeRequest(new Request.Builder()
                .url(answer.getJSONObject("data").getString("url")).build());
        assertArrayEquals(bytes, stored.body().bytes());
    }
}
