/*
 * Builds a PhraseBulletView for theme 101 and loads its phrases with a listener that sets a flag
 * on success. A loop then runs the main looper until the flag is set or 10 s of wall-clock time
 * pass. Finally, every message in every group of the list's adapter is searched for the expected
 * line.
 */
package com.ralberen.keyboard.keyboard.bulletphrase;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.bean.PhraseThemeBean;
import com.ralberen.keyboard.bean.PhraseThemeDetailBean;
import com.ralberen.keyboard.core.ILoadCallbackListener;
import com.ralberen.keyboard.core.NormalPhraseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

import backend.TestBackend;

/** The keyboard's bullet-phrase panel lists the server's conversations of a theme. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhraseBulletViewTest {

    @Test
    public void aThemeListsTheServersPhrases() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        PhraseBulletView view = new PhraseBulletView(app, null);
        PhraseThemeBean theme = new PhraseThemeBean();
        theme.id = "101";
        view.setData(theme, 1, null);
        // An AtomicBoolean carries the flag out of the anonymous listener, which can only capture
        // effectively final locals.
        AtomicBoolean loaded = new AtomicBoolean();
        view.loadPhrase(new ILoadCallbackListener() {
            @Override
            public void onLoadSuccess() {
                loaded.set(true);
            }

            @Override
            public void onLoadError() {
            }
        });
        // The deadline uses the wall clock; each round runs the tasks posted to the main looper,
        // then sleeps 10 ms to give other threads time.
        long end = System.currentTimeMillis() + 10_000;
        while (!loaded.get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(loaded.get());
        RecyclerView list = view.findViewById(R.id.quick_phrases_view_rv);
        NormalPhraseAdapter adapter = (NormalPhraseAdapter) list.getAdapter();
        boolean found = false;
        for (PhraseThemeDetailBean.GroupBean group : adapter.getData()) {
            for (PhraseThemeDetailBean.MessageBean message : group.messages) {
                // With |= the flag stays true once any message matches, and the loop still scans
                // all groups.
                found |= "很适合你，看起来特别精神".equals(message.content);
            }
        }
        assertTrue(found);
    }
}
