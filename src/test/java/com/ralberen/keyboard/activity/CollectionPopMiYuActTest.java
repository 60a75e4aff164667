package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** A collection made, reordered by a drag and deleted keeps the order the user gave. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollectionPopMiYuActTest {

    private static String make(String name) {
        EmojiCategoryBean.ThemeBean theme = new EmojiCategoryBean.ThemeBean();
        theme.id = ImageStorageManager.getInstance().nextId();
        theme.theme_name = name;
        theme.emojis = new ArrayList<>();
        ImageStorageManager.getInstance().addTheme(theme);
        return theme.id;
    }

    private static List<String> names(List<EmojiCategoryBean.ThemeBean> themes) {
        List<String> names = new ArrayList<>();
        for (EmojiCategoryBean.ThemeBean theme : themes) {
            names.add(theme.theme_name);
        }
        return names;
    }

    @Test
    public void madeReorderedAndDeletedCollectionsKeepTheirOrder() throws Exception {
        make("a");
        make("b");
        make("c");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionPopMiYuAct.class)
                .putExtra(CollectionPopMiYuAct.EXTRA_COLLECTION_TYPE, 2);
        ActivityController<CollectionPopMiYuAct> controller = Robolectric.buildActivity(CollectionPopMiYuAct.class, intent).setup();
        try {
            CollectionPopMiYuAct act = controller.get();
            DragSortMiYuListView list = act.findViewById(R.id.sort_list_view);
            Field drop = DragSortMiYuListView.class.getDeclaredField("dropListener");
            drop.setAccessible(true);

            // the first row dragged to the last place
            ((DragSortMiYuListView.DropListener) drop.get(list)).drop(0, 2);
            assertEquals(List.of("b", "c", "a"), names(ImageStorageManager.getInstance().getMyCollections()));

            CollectionPopAdapter adapter = (CollectionPopAdapter) list.getAdapter();
            assertEquals("b", ((CollectionPopAdapter.ThemeBeanWrapper) adapter.getItem(0)).getSourceBean().theme_name);
            adapter.setEditModel(true);
            ((CollectionPopAdapter.ThemeBeanWrapper) adapter.getItem(1)).setSelected(true);
            adapter.deletePic(2);

            assertEquals(List.of("b", "a"), names(ImageStorageManager.getInstance().getMyCollections()));
            assertEquals(List.of(), ImageStorageManager.getInstance().getAddedCollections());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
