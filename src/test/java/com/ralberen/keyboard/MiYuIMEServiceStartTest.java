/*
 * Robolectric tests that start MiYuIMEService as Android would and check what that start leaves
 * behind. One test checks that the service holds the shared pinyin engine and a keyboard
 * controller, and that a static input handler hears when input finishes. Another checks that a
 * keyboard offset set after the update marker is stored survives a second start. A third checks
 * that the reset receiver is registered not exported and that a reset broadcast kills the process.
 * Static state touched by a test (handler, killed processes) is cleared in finally blocks.
 */
package com.ralberen.keyboard;

import backend.TestBackend;
import org.robolectric.RuntimeEnvironment;
import org.junit.Before;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.inputmethod.EditorInfo;

import com.brinotro.chocolateime.Engine;
import com.cyralin.llibrary.utils.AppUtils;
import com.ralberen.keyboard.core.PrefsHelper;
import com.ralberen.keyboard.util.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/**
 * The service as Android starts it: onCreate makes the pinyin engine and the resize overlay that
 * the pieces read, and the lifecycle hook set with setInputHandler hears the input finish.
 */
@RunWith(RobolectricTestRunner.class)
public class MiYuIMEServiceStartTest {

    @Before
    public void startServer() throws Exception {
        // Starts the test backend on the Robolectric application before every test, so each
        // service start below finds it running.
        TestBackend.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startMakesEngineAndOverlayAndTellsTheHookWhenInputFinishes() {
        MiYuIMEService service = Robolectric.setupService(MiYuIMEService.class);
        // assertSame checks identity: the service must hand back the engine singleton itself.
        assertSame(Engine.getInstance(), service.getEngine());
        assertNotNull(service.keyboardController);

        // A one-element array lets the anonymous handler count calls, since a plain local int
        // cannot be changed from inside it.
        final int[] finished = {0};
        MiYuIMEService.setInputHandler(new CallbackHolder() {
            @Override public void onStartInput(EditorInfo attribute, boolean restarting) { }
            @Override public void onKeyboardHidden() { }
            @Override public void onKeyboardShown() { }
            @Override public void onInputFinished() { finished[0]++; }
        });
        try {
            service.onFinishInput();
            assertEquals(1, finished[0]);
        } finally {
            // The handler is static on the service, so it is reset here to keep this counting
            // handler out of later tests.
            MiYuIMEService.setInputHandler(null);
        }
    }

    /** Once the update's reset has run, a keyboard size the user sets stays at the next start. */
    @Test
    public void aKeyboardSizeSetAfterTheUpdateResetStaysAtTheNextStart() {
        Robolectric.setupService(MiYuIMEService.class);
        // Storing the current version name marks the update's reset as already done, so the second
        // start below should not reset the offset.
        PrefsHelper.getInstance().putString("app_update_version", AppUtils.getVersionName());
        SettingsStore.setInt("offset", 15);
        SettingsStore.setKeyboardOffset(10, 20, 30);
        Robolectric.setupService(MiYuIMEService.class);
        // Only the three-part offset is checked; it must come back as 10, 20, 30 after the
        // restart.
        assertArrayEquals(new int[] {10, 20, 30}, SettingsStore.loadKeyboardOffset(""));
    }

    /** The reset receiver is registered not exported, and the app's own reset still reaches it. */
    @Test
    public void theResetReceiverIsNotExportedAndTheAppsOwnResetReachesIt() {
        Robolectric.setupService(MiYuIMEService.class);
        String reset = "android.intent.action.RESET_DEFAULT_INPUT_METHOD";
        int flags = -1;
        // Keeps the flags of the last registered receiver whose filter has the reset action.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction(reset)) {
                flags = receiver.flags;
            }
        }
        // Masking with the one flag lets other registration flags be set without failing the
        // check.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, flags & Context.RECEIVER_NOT_EXPORTED);
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(reset));
            // The broadcast is delivered on the main looper, so it is idled before the kill is
            // checked.
            ShadowLooper.idleMainLooper();
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            // ShadowProcess keeps its record of killed pids; clearing it keeps this kill from
            // showing up in later tests.
            ShadowProcess.clearKilledProcesses();
        }
    }
}
