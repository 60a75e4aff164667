/*
 * Exercises the collection management screen over the ImageStorageManager singleton. Themes are
 * put into the store directly, and the screen is opened with EXTRA_COLLECTION_TYPE 2. The first
 * test calls the list's drop listener and the adapter directly; the second clicks through edit, a
 * row tick, delete and the confirm dialog. After each step the test reads the store's order or
 * contents, and every test destroys the activity in finally, even when an assertion fails.
 */
package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralberen.keyboard.ImageStorageManager;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.adapter.CollectionPopAdapter;
import com.ralberen.keyboard.dragsortlistview.DragSortMiYuListView;
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** A collection made, reordered by a drag and deleted keeps the order the user gave. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollectionPopMiYuActTest {

    /**
     * Creates a theme with the store's next id, the given name and an empty emoji list, and adds
     * it to the store before the screen reads it.
     */
    private static String make(String name) {
        EmojiCategoryBean.ThemeBean theme = new EmojiCategoryBean.ThemeBean();
        theme.id = ImageStorageManager.getInstance().nextId();
        theme.theme_name = name;
        theme.emojis = new ArrayList<>();
        ImageStorageManager.getInstance().addTheme(theme);
        return theme.id;
    }

    /**
     * Keeps the store's order, so an ordered list of names can be compared with List.of.
     */
    private static List<String> names(List<EmojiCategoryBean.ThemeBean> themes) {
        List<String> names = new ArrayList<>();
        for (EmojiCategoryBean.ThemeBean theme : themes) {
            names.add(theme.theme_name);
        }
        return names;
    }

    @Test
    public void madeReorderedAndDeletedCollectionsKeepTheirOrder() throws Exception {
        // The added order a, b, c is the starting order that the drop's expected result assumes.
        make("a");
        make("b");
        make("c");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionPopMiYuAct.class)
                .putExtra(CollectionPopMiYuAct.EXTRA_COLLECTION_TYPE, 2);
        ActivityController<CollectionPopMiYuAct> controller = Robolectric.buildActivity(CollectionPopMiYuAct.class, intent).setup();
        try {
            CollectionPopMiYuAct act = controller.get();
            DragSortMiYuListView list = act.findViewById(R.id.sort_list_view);
            // dropListener is a private field; calling its drop directly runs the reorder that a
            // drop triggers without simulating the touch moves of a drag.
            Field drop = DragSortMiYuListView.class.getDeclaredField("dropListener");
            drop.setAccessible(true);

            // the first row dragged to the last place
            ((DragSortMiYuListView.DropListener) drop.get(list)).drop(0, 2);
            // drop(0, 2) moves a from the first place to the last, giving b, c, a, and the check
            // reads the store, not only the list.
            assertEquals(List.of("b", "c", "a"), names(ImageStorageManager.getInstance().getMyCollections()));

            CollectionPopAdapter adapter = (CollectionPopAdapter) list.getAdapter();
            // The adapter's first row already wraps b, so the adapter and the store agree after
            // the drop.
            assertEquals("b", ((CollectionPopAdapter.ThemeBeanWrapper) adapter.getItem(0)).getSourceBean().theme_name);
            // In edit mode the wrapper at position 1, which is c after the drop, is ticked; after
            // the delete the store holds b, a, so the ticked row is the one removed.
            adapter.setEditModel(true);
            ((CollectionPopAdapter.ThemeBeanWrapper) adapter.getItem(1)).setSelected(true);
            adapter.deletePic(2);

            assertEquals(List.of("b", "a"), names(ImageStorageManager.getInstance().getMyCollections()));
            assertEquals(List.of(), ImageStorageManager.getInstance().getAddedCollections());
        } finally {
            // pause, stop and destroy walk the activity down through its lifecycle in order,
            // whether or not an assertion failed.
            controller.pause().stop().destroy();
        }
    }

    /** 编辑, a tick on one row and 删除 → 删除 remove that collection (the rows once crashed on 编辑). */
    @Test
    public void editTickAndDeleteRemovesTheCollection() {
        // Two themes, so one can be removed while the other must remain; the checks use contains,
        // so other collections in the store do not affect the result.
        make("x");
        make("y");
        // as the Me tab's 管理 opens it, for 我的合集
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionPopMiYuAct.class)
                .putExtra(CollectionPopMiYuAct.EXTRA_COLLECTION_TYPE, 2);
        ActivityController<CollectionPopMiYuAct> controller = Robolectric.buildActivity(CollectionPopMiYuAct.class, intent).setup();
        try {
            CollectionPopMiYuAct act = controller.get();
            // Idling the main looper runs the work the click posted, after which the action bar
            // text must read 完成.
            act.findViewById(R.id.actionbar_right_container).performClick(); // 编辑
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("完成", ((TextView) act.findViewById(R.id.actionbar_right_text)).getText().toString());
            DragSortMiYuListView list = act.findViewById(R.id.sort_list_view);
            // Only rows already laid out by setup are children of the list; the row titled x is
            // ticked through its item_root_view.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if ("x".equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                    row.findViewById(R.id.item_root_view).performClick();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Delete opens a confirm dialog, and only its conform button runs the removal; idling
            // afterwards lets posted work finish before the store is read.
            act.findViewById(R.id.collection_pop_delete).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(R.id.conform).performClick(); // 删除
            shadowOf(Looper.getMainLooper()).idle();

            List<String> left = names(ImageStorageManager.getInstance().getMyCollections());
            assertFalse(left.contains("x"));
            assertTrue(left.contains("y"));
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
