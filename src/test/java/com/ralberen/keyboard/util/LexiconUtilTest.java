/*
 * Checks LexiconUtilKt.reloadLexiconToDB against the TestBackend server's lexicon list: a
 * downloaded file and a database row for a lexicon the server does not list are set up, the reload
 * runs asynchronously, and the test waits until the listed row appears and the unlisted one is
 * gone.
 */
package com.ralberen.keyboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ralberen.keyboard.core.LexiconDao;
import com.ralberen.keyboard.dbentity.LexiconEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import backend.TestBackend;

/** Downloaded cell dictionaries are put back into the lexicon table from the server's list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LexiconUtilTest {

    @Before
    public void startServer() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
    }

    @Test
    public void downloadedFilesOfListedLexiconsAreStoredAndUnlistedRowsDropped() throws Exception {
        File dir = new File(LexiconUtil.getLexiconBasePath());
        // The folder may not exist yet in a fresh test environment.
        dir.mkdirs();
        File food = new File(dir, "lexicon_food.bin");
        // An empty file is enough; it only has to be present under this name.
        food.createNewFile();
        LexiconEntity gone = new LexiconEntity();
        gone.tid = "removed";
        gone.name = "old";
        gone.path = new File(dir, "old.bin").getAbsolutePath();
        // This row's tid is one the server does not list, so the reload must drop it.
        LexiconDao.INSTANCE.insert(gone);

        LexiconUtilKt.reloadLexiconToDB();
        // The reload finishes asynchronously, so both conditions are polled; the results are not
        // asserted here, and the asserts below fail if time ran out.
        TestBackend.waitUntil(() -> LexiconDao.INSTANCE.getLexiconByTid("x1") != null);
        TestBackend.waitUntil(() -> LexiconDao.INSTANCE.getLexiconByTid("removed") == null);

        LexiconEntity stored = LexiconDao.INSTANCE.getLexiconByTid("x1");
        assertNotNull(stored);
        // The stored path is the file that was already on disk.
        assertEquals(food.getAbsolutePath(), stored.path);
        // The server has not marked it enabled for this user.
        assertEquals(0, stored.enabled);
        // Listed lexicons without a downloaded file are not stored.
        assertNull(LexiconDao.INSTANCE.getLexiconByTid("x2"));
        assertNull(LexiconDao.INSTANCE.getLexiconByTid("removed"));
        List<LexiconEntity> all = LexiconDao.INSTANCE.getAllDownloadedLexicons();
        // Only the one listed lexicon with a file remains as downloaded.
        assertEquals(1, all.size());
    }
}
