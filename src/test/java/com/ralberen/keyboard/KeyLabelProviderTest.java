/*
 * Tests KeyLabelProvider, which wraps emoji and emoticon candidates into labels of the form
 * kind%27text. It keeps the recent labels in CommonSymbolStore's file, next to plain symbols. The
 * @Before clears the store and resets the provider, so each test starts with an empty list. Labels
 * are read back with getLabelList, whose argument caps how many it returns.
 */
package com.ralberen.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Emoji and emoticons picked from the candidates are kept, labelled, among the recent symbols. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyLabelProviderTest {

    private final KeyLabelProvider labels = KeyLabelProvider.getInstance();
    private File file;

    @Before
    public void emptyStore() {
        // The file is only located here; the tests write and read it directly to check what the
        // store saved.
        file = new File(RuntimeEnvironment.getApplication().getFilesDir(), CommonSymbolStore.FILE_NAME);
        CommonSymbolStore.getInstance().clearAll();
        labels.reset();
    }

    @Test
    public void pickedItemsAreKeptNewestFirstAndComeBackFromARestoredFile() throws Exception {
        labels.update(labels.getForm("😀", 1));
        labels.update(labels.getForm("^_^", 2));
        CommonSymbolStore.getInstance().addSymbol("，");
        // Newest first, and the plain ， added straight to the store is left out of the label list.
        assertEquals(Arrays.asList("emoticon%27^_^", "emoji%27😀"), labels.getLabelList(3));
        assertEquals("😀", labels.labelOf(labels.getLabelList(3).get(1)));

        // The cloud backup puts an older file back: its items are what the bar lists then.
        Files.write(file.toPath(), "emoji%27👍\n，\n".getBytes(StandardCharsets.UTF_8));
        // reload rereads the file, so only the labelled 👍 line comes back as a label; ， stays a
        // plain symbol line.
        labels.reload();
        assertEquals(Arrays.asList("emoji%27👍"), labels.getLabelList(3));

        // Deleting 👍 rewrites the file with only the plain symbol left, which the byte check below
        // reads.
        labels.deleteCandidate(labels.wrapCandidate("👍", 1));
        assertFalse(labels.contains("emoji%27👍"));
        assertEquals("，\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void formsLabelTextOnceAndPlainTextStaysPlain() {
        // Type 0 leaves the text plain; types 1 and 2 make emoji and emoticon labels.
        assertEquals("。", labels.getForm("。", 0));
        String emoji = labels.getForm("😀", 1);
        assertTrue(labels.isKeyLabel(emoji));
        // A text that is already labelled is not wrapped again, even when another type is asked
        // for.
        assertEquals(emoji, labels.getForm(emoji, 2));
        // A text that merely contains the separator is not taken as a label, and convert returns
        // it unchanged.
        assertFalse(labels.isKeyLabel("a%27b"));
        assertEquals("a%27b", labels.convert("a%27b"));
        for (int i = 0; i < 5; i++) {
            labels.update(labels.getForm("e" + i, 1));
        }
        // Five labels were added but getLabelList(3) returns three, newest first, so e4 leads.
        assertEquals(3, labels.getLabelList(3).size());
        assertEquals("emoji%27e4", labels.getLabelList(3).get(0));
    }
}
