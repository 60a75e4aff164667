/*
 * Checks the likes of the ImageStorageManager singleton. EmojiBean items keyed by image URL are
 * added, added again and removed, then read back through isLike, getFavoriteEmojis and
 * getEmojiList.
 */
package com.ralberen.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralberen.keyboard.emoji.bean.EmojiBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A liked image lists under likes, latest first and once; an unliked one leaves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageStorageManagerTest {

    private static EmojiBean emoji(String image) {
        // id and image are both set to the same URL, and the store is queried by that URL.
        EmojiBean bean = new EmojiBean();
        bean.id = image;
        bean.image = image;
        return bean;
    }

    @Test
    public void likedImageListsUnderLikes() {
        ImageStorageManager store = ImageStorageManager.getInstance();
        store.addLike(emoji("http://x/1.gif"));
        store.addLike(emoji("http://x/2.gif"));
        // Liking 1.gif a second time moves it to the front rather than listing it twice, which
        // gives two favorites with 1.gif first.
        store.addLike(emoji("http://x/1.gif"));

        assertTrue(store.isLike("http://x/1.gif"));
        assertEquals(2, store.getFavoriteEmojis().size());
        assertEquals("http://x/1.gif", store.getFavoriteEmojis().get(0).image);

        store.removeLike("http://x/1.gif");
        assertFalse(store.isLike("http://x/1.gif"));
        // After the removal 2.gif heads getEmojiList, so the test expects removeLike to update
        // that list too.
        assertEquals("http://x/2.gif", store.getEmojiList().get(0).image);
    }
}
