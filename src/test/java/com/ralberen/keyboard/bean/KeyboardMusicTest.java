/*
 * Fetches the music list from the local test backend, removes the piano entry's file, downloads it
 * again through a listener, then rereads the saved list and makes that entry the current key
 * sound. The application must be in the static holders and the backend started before the first
 * list call. The download reports through the main looper, so the test thread idles that looper
 * while it waits. SoundManager's current music is the state the last step checks.
 */
package com.ralberen.keyboard.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.core.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import backend.TestBackend;

/** A music of the server's list downloads on request, then lists as downloaded and can be the key sound. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyboardMusicTest {

    /**
     * Linear scan that returns the first music whose name matches, or null when none does; name is
     * never null here, so calling equals on it passes over musics with null names.
     */
    private static KeyboardMusic named(List<KeyboardMusic> musics, String name) {
        for (KeyboardMusic music : musics) {
            if (name.equals(music.getName())) {
                return music;
            }
        }
        return null;
    }

    @Test
    public void aServerMusicDownloadsAndLists() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        ContextUtils.init(app);
        TestBackend.start(app);

        KeyboardMusic.WebKbdMusicProtocol2 list = new KeyboardMusic.WebKbdMusicProtocol2(false);
        list.execute();
        KeyboardMusic piano = named(list.getResult(), "钢琴");
        assertNotNull(piano);
        // Deleting first makes the download step real even when a file is left from an earlier
        // run.
        piano.delete();
        assertFalse(piano.isDownloaded());

        // MIN_VALUE marks "no callback yet"; the listener's code replaces it, and 0 is the success
        // code asserted below.
        final AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        piano.download(new KeyboardSound.OnDownloadedListener() {
            @Override
            public void onDownloaded(int code, com.ralberen.keyboard.network.exception.ChocolateIMEException e, KeyboardSound sound) {
                result.set(code);
            }
        });
        // At most 500 rounds of 10 ms, about five seconds; each round idles the main looper so a
        // result posted there reaches the listener, and the loop stops once the sentinel changes.
        for (int i = 0; i < 500 && result.get() == Integer.MIN_VALUE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, result.get());

        // The list the screen shows offline is the one the last call saved, with the file now there.
        KeyboardMusic.WebKbdMusicProtocol2 saved = new KeyboardMusic.WebKbdMusicProtocol2(true);
        saved.execute();
        KeyboardMusic listed = named(saved.getResult(), "钢琴");
        assertTrue(listed.isDownloaded());
        listed.select();
        // Equal signatures show that select made this entry SoundManager's current music.
        assertEquals(listed.getSignature(), SoundManager.getCurrentMusic().getSignature());
    }
}
