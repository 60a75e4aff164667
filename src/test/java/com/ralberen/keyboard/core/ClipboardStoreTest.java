/*
 * Checks the ClipboardStore singleton with the app's own application class. 17 inserts keep only
 * the newest 15, newest first, so entries 1 and 2 are dropped and index 14 holds "复制 3". Deleting
 * the top entry makes 16 the latest, and after clearAll getLatest returns "".
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertEquals;

import com.ralberen.keyboard.MiYuApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Copied texts come back newest first, at most 15, and go one by one or all at once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiYuApplication.class)
public class ClipboardStoreTest {

    @Test
    public void keepsTheNewestFifteenAndDeletes() {
        ClipboardStore store = ClipboardStore.getInstance();
        // The store is shared, so it is emptied first to make the counts exact.
        store.clearAll();
        for (int i = 1; i <= 17; i++) {
            // The third argument grows with i, and items come back in reverse insert order.
            store.insert("复制 " + i, "", i);
        }
        List<ClipboardStore.ClipboardItem> items = store.getItems();
        assertEquals(15, items.size());
        assertEquals("复制 17", items.get(0).getContent());
        assertEquals("复制 3", items.get(14).getContent());
        assertEquals("复制 17", store.getLatest());

        store.deleteById(items.get(0).getId());
        assertEquals("复制 16", store.getLatest());
        store.clearAll();
        assertEquals("", store.getLatest());
    }
}
