/*
 * Points GifStorage's static gifDir at a new temporary folder and checks that listGifFiles returns
 * both a .png and a .gif with the same modification time. gifDir is set back to null in finally
 * because the field is static and would otherwise carry into other tests.
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The pictures kept for the expression panel's recent list. */
@RunWith(RobolectricTestRunner.class)
public class GifStorageTest {

    @Test
    public void picturesSavedInTheSameSecondAreAllListed() throws Exception {
        GifStorage.gifDir = Files.createTempDirectory("gifs").toString();
        try {
            File a = new File(GifStorage.gifDir, "a.png");
            File b = new File(GifStorage.gifDir, "b.gif");
            a.createNewFile();
            b.createNewFile();
            // Both files get the same timestamp, so they tie in any ordering by date, and both
            // must still be listed.
            a.setLastModified(1700000000000L);
            b.setLastModified(1700000000000L);
            assertEquals(2, GifStorage.listGifFiles().size());
        } finally {
            GifStorage.gifDir = null;
        }
    }
}
