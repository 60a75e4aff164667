/*
 * Opens the image browser on a list of two beans positioned on the second one. It checks that the
 * like button has a size, that liking stores the shown image among favourites, and that adding it
 * through the collections dialog creates a named collection that a second add then extends. Each
 * dialog step takes the latest dialog from ShadowDialog and lays out its window so that its
 * RecyclerView has children to click. The collection checks compare image URLs from the list with
 * what ImageStorageManager returns.
 */
package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.ImageStorageManager;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.emoji.bean.EmojiBean;
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** In the image browser the like button shows; a liked image lists under likes, and "add" puts it into a new collection, then another image into it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifBrowseMiYuActTest {

    /**
     * Only id and image are set, and the id becomes part of the image URL.
     */
    private static EmojiBean emoji(String id) {
        EmojiBean bean = new EmojiBean();
        bean.id = id;
        bean.image = "http://127.0.0.1/files/emoji_" + id + ".png";
        return bean;
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void likedImageListsUnderLikesAndAddedImageFillsANewCollection() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        ArrayList<EmojiBean> list = new ArrayList<>();
        list.add(emoji("1"));
        list.add(emoji("2"));
        Bundle bundle = new Bundle();
        bundle.putSerializable(GifBrowseMiYuAct.INTENT_DATA, list);
        // Position 1 is the second bean, which is why the likes and the first collection are
        // compared with list.get(1).
        bundle.putInt(GifBrowseMiYuAct.INTENT_CURRENT, 1);
        bundle.putString(GifBrowseMiYuAct.CATEGORY_TYPE, "3");
        // All extras travel inside one bundle under INTENT_BUNDLE.
        Intent intent = new Intent(app, GifBrowseMiYuAct.class).putExtra(GifBrowseMiYuAct.INTENT_BUNDLE, bundle);
        ActivityController<GifBrowseMiYuAct> controller = Robolectric.buildActivity(GifBrowseMiYuAct.class, intent).setup();
        try {
            GifBrowseMiYuAct act = controller.get();
            View like = act.findViewById(R.id.tv_browse_like);
            // Before layout every view has a zero size, so the size check needs this pass.
            layout(act.getWindow().getDecorView());
            assertTrue("like button seen", like.getWidth() > 0 && like.getHeight() > 0);

            like.performClick();
            List<EmojiBean> likes = ImageStorageManager.getInstance().getFavoriteEmojis();
            assertEquals(1, likes.size());
            // Favourites are matched by image URL, not by id.
            assertEquals(list.get(1).image, likes.get(0).image);

            // add -> the collections dialog; its first tile makes a collection named by the user
            act.findViewById(R.id.tv_browse_add).performClick();
            Dialog collections = ShadowDialog.getLatestDialog();
            RecyclerView tiles = collections.findViewById(R.id.list);
            // Without laying out the dialog the list has no children and getChildAt(0) would be
            // null.
            layout(collections.getWindow().getDecorView());
            // The first tile starts a new collection, and the naming dialog follows.
            tiles.getChildAt(0).findViewById(R.id.icon).performClick();
            // Runs the posted work so that the naming dialog is the latest one.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog naming = ShadowDialog.getLatestDialog();
            ((EditText) naming.findViewById(R.id.input_text)).setText("收藏");
            naming.findViewById(R.id.insert).performClick();

            List<EmojiCategoryBean.ThemeBean> mine = ImageStorageManager.getInstance().getMyCollections();
            assertEquals(1, mine.size());
            assertEquals("收藏", mine.get(0).theme_name);
            assertEquals(1, mine.get(0).emojis.size());
            assertEquals(list.get(1).image, mine.get(0).emojis.get(0).image);
            // Inserting the name also closes the naming dialog.
            assertTrue(!naming.isShowing());

            // the other image -> add -> the collection's tile (it shows the collection's first picture)
            ((ViewPager) act.findViewById(R.id.view_pager)).setCurrentItem(0);
            act.findViewById(R.id.tv_browse_add).performClick();
            Dialog again = ShadowDialog.getLatestDialog();
            RecyclerView row = again.findViewById(R.id.list);
            layout(again.getWindow().getDecorView());
            // Index 1 is the collection made above, because index 0 stays the tile that starts a
            // new collection.
            row.getChildAt(1).findViewById(R.id.icon).performClick();
            assertEquals(2, ImageStorageManager.getInstance().getMyCollections().get(0).emojis.size());
            // Picking a collection closes the dialog.
            assertTrue(!again.isShowing());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
