/*
 * Exercises the EmojiManager singleton's recent emoji: recording repeated emoji, reading page 0,
 * and reset writing the list to RECENT_FILE in the app's files directory. It also checks which
 * texts isEmoji accepts.
 */
package com.ralberen.keyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** Emoji committed from the emoji page come first on the recent page, also after a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiManagerTest {

    @Test
    public void recentEmojiAreKeptNewestFirstAndWrittenWhenThePageCloses() {
        // Deleting the saved file first stops entries from an earlier run from reaching the recent
        // list.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), EmojiManager.RECENT_FILE).delete();
        EmojiManager emoji = EmojiManager.getInstance();
        emoji.recordEmoji("😀", false);
        emoji.recordEmoji("👍", false);
        // Recording 😀 again moves it back to the front instead of adding a second copy, so page 0
        // holds two entries.
        emoji.recordEmoji("😀", false);
        assertTrue(emoji.isEnabled());
        assertArrayEquals(new String[] {"😀", "👍"}, emoji.getEmojiPage(0));
        // reset is the call that writes the file: the length check after it expects the recent
        // list to be saved.
        emoji.reset();
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), EmojiManager.RECENT_FILE).length() > 0);
        // A thumbs-up with a skin-tone modifier counts as emoji; plain letters do not.
        assertTrue(emoji.isEmoji("👍🏻"));
        assertFalse(emoji.isEmoji("ok"));
    }
}
