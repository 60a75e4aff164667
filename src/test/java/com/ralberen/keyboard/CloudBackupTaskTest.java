package com.ralberen.keyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brinotro.chocolateime.Engine;
import com.ralberen.keyboard.bean.DeviceInfo;
import com.ralberen.keyboard.util.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import backend.TestBackend;

/** A backup of the user dictionary uploaded to the cloud restores the same user words. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTaskTest {

    @Test
    public void anUploadedBackupRestoresTheUserWords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app).forgetUser("guest");
        MiYuIMEService service = Robolectric.buildService(MiYuIMEService.class).create().get();
        // The app's databases folder (made by whichever database opens first in this application).
        app.getDatabasePath("chocolateimecustomworddb").getParentFile().mkdirs();
        Engine engine = service.engine;
        assertTrue(engine.setupSession(app.getApplicationInfo().dataDir));
        engine.selectLanguage("zh_CN");
        engine.updateWordFrequency("备份词");

        CloudBackupTask task = new CloudBackupTask(service, service, null);
        ReflectionHelpers.setField(task, "deviceInfo", MiYuIMEService.getDeviceInfo());
        assertEquals(0, task.doBackup(CloudBackupTask.TARGET_CLOUD));
        File userData = new File(service.getFilesDir(), "userdata.dat");
        byte[] backedUp = Files.readAllBytes(userData.toPath());
        assertTrue(backedUp.length > 0);

        // The words are lost on the device, then restored from the cloud.
        userData.delete();
        assertEquals(1, task.restoreData(CloudBackupTask.MODE_CLOUD_FLAG));
        assertArrayEquals(backedUp, Files.readAllBytes(userData.toPath()));
    }

    /** A restore from the cloud where this device has no backup ends in the failure message. */
    @Test
    public void aRestoreWithoutACloudBackupReportsTheFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        MiYuIMEService service = Robolectric.buildService(MiYuIMEService.class).create().get();
        CloudBackupTask task = new CloudBackupTask(service, service, null);
        DeviceInfo device = new DeviceInfo();
        device.setSoleid("nobackup" + System.nanoTime());
        ReflectionHelpers.setField(task, "deviceInfo", device);
        // 5 shows the failure message; -1 closed the progress dialog without any.
        assertEquals(5, task.restoreData(CloudBackupTask.MODE_CLOUD_FLAG));
    }

    /**
     * A host saved for engineering mode while that mode is off moves no call: the backup goes to
     * the host that every other URL of the app uses.
     */
    @Test
    public void aSavedEngineeringHostDoesNotMoveTheBackupOutsideEngineeringMode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app).forgetUser("guest");
        MiYuIMEService service = Robolectric.buildService(MiYuIMEService.class).create().get();
        app.getDatabasePath("chocolateimecustomworddb").getParentFile().mkdirs();
        assertTrue(service.engine.setupSession(app.getApplicationInfo().dataDir));
        service.engine.selectLanguage("zh_CN");
        service.engine.updateWordFrequency("备份词");
        SettingsStore.setEngineeringLairHost("http://localhost:1");

        CloudBackupTask task = new CloudBackupTask(service, service, null);
        ReflectionHelpers.setField(task, "deviceInfo", MiYuIMEService.getDeviceInfo());
        assertEquals(0, task.doBackup(CloudBackupTask.TARGET_CLOUD));
    }
}
