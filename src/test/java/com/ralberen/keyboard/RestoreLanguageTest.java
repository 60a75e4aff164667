package com.ralberen.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** After a cloud restore of the settings, the keyboard types pinyin on nine keys as before. */
@RunWith(RobolectricTestRunner.class)
public class RestoreLanguageTest {

    @Test
    public void aRestoreKeepsNineKeyPinyin() {
        KeyboardStart kb = KeyboardStart.on(InputType.TYPE_CLASS_TEXT);
        MiYuIMEService service = kb.service;
        // The app's databases folder (made by whichever database opens first in this application).
        service.getDatabasePath("chocolateimecustomworddb").getParentFile().mkdirs();
        assertTrue(service.isPinyinInput());
        CloudBackupTask task = new CloudBackupTask(service, service, service.getLatinKeyboardView());
        ReflectionHelpers.setField(task, "deviceInfo", MiYuIMEService.getDeviceInfo());
        assertEquals(0, task.doBackup(CloudBackupTask.TARGET_CLOUD));
        assertEquals(1, task.restoreData(CloudBackupTask.MODE_CLOUD_FLAG));
        // The task's result reaches the keyboard as its worker hands it on.
        task.resultHandler.sendEmptyMessage(1);
        ShadowLooper.idleMainLooper();
        assertTrue(service.isPinyinInput());
        assertEquals(KeyboardState.LAYOUT_PINYIN_NINE_KEY, service.getKeyboardLayoutId());
    }
}
