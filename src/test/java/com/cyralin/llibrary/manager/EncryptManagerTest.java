package com.cyralin.llibrary.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The content encoding shared with the server, and the pass-through of hidden strings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncryptManagerTest {

    @Test
    public void contentIsBase64OfUtf8BothWays() {
        String json = "{\"code\":\"0\",\"data\":{\"url\":\"头像.jpg\"}}";
        String sent = EncryptManager.nativeBase64Encrypt(json);
        assertEquals(java.util.Base64.getEncoder().encodeToString(json.getBytes(java.nio.charset.StandardCharsets.UTF_8)), sent);
        assertEquals(json, EncryptManager.nativeDecryptContent(sent));
        assertEquals(json, EncryptManager.decrypt(sent));
    }

    @Test
    public void hiddenStringsAndLocalBytesPassUnchanged() {
        String hidden = "@004zF7WGD6Lo37LbNCjbNquzFTlfF6uijTrQW92hj68CWz=";
        assertEquals(hidden, EncryptManager.nativeBase64Decrypt(hidden));
        byte[] stored = EncryptManager.nativeShuttle("剪贴板".getBytes());
        assertEquals("剪贴板", new String(EncryptManager.nativeShuttle(stored)));
    }
}
