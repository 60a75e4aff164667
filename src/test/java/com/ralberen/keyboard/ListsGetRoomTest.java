/*
 * Reaches the lists of the keyboard's expression panel and of the friend-circle screen through the
 * taps a user makes. It then checks with assertRoom that each list has a nonzero size, items in
 * its adapter and bound child rows. The first test starts a keyboard with KeyboardStart, seeds a
 * saved set and a sent picture file, opens the panel from the tool strip and walks its tabs. The
 * second test builds FriendCircleMiYuAct against TestBackend and checks where its tabs and pager
 * sit.
 */
package com.ralberen.keyboard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;

import com.ralberen.keyboard.activity.FriendCircleMiYuAct;
import com.ralberen.keyboard.core.AuthManager;
import com.ralberen.keyboard.core.EmojiPopupWindow;
import com.ralberen.keyboard.core.GifStorage;
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;
import com.ralberen.keyboard.keyboard.assist.TypingField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import backend.TestBackend;

/**
 * The lists of the keyboard's expression panel and of the friend-circle screen, reached as a user
 * reaches them, are given room on the screen and show their items (the assist popup's 语弹 lines:
 * GifListPageTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ListsGetRoomTest {

    private static void assertRoom(View list) {
        // The message shows the list's width x height; the casts require a RecyclerView, and a
        // child count above zero means rows were actually bound, not just counted.
        assertTrue(list.getWidth() + "x" + list.getHeight(), list.getWidth() > 0 && list.getHeight() > 0
                && ((RecyclerView) list).getAdapter().getItemCount() > 0 && ((ViewGroup) list).getChildCount() > 0);
    }

    @Test
    public void expressionPanelShowsMySetsAndASetsPictures() throws Exception {
        KeyboardStart kb = KeyboardStart.on(InputType.TYPE_CLASS_TEXT);
        EmojiCategoryBean.ThemeBean set = new EmojiCategoryBean.ThemeBean();
        set.id = "t2";
        set.theme_name = "萌宠";
        // This saved set is what the 我的 tab should list; the keyboard reloads its theme and the
        // main looper is idled before the panel opens.
        ImageStorageManager.getInstance().addTheme(set);
        kb.service.findTopContainer().reloadTheme();
        shadowOf(Looper.getMainLooper()).idle();
        GifStorage.initDirectories();
        // An empty file in gifDir stands as a sent picture, so the recent page has an item to
        // show.
        new File(GifStorage.gifDir, "sent.png").createNewFile();
        // Tool strip item 2 opens the expression panel as a popup, which is fetched as the
        // application's latest popup window.
        AuthManager.getInstance().getItemById(2).getView().performClick();
        EmojiPopupWindow panel = (EmojiPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = panel.getContentView();
        // the panel opens on 最近 (the pictures sent lately)
        TestUi.layOut(content);
        assertRoom(panel.getPage(EmojiPopupWindow.CATEGORY_RECENT).findViewById(R.id.gif_page_recycler));
        ((ViewGroup) ReflectionHelpers.getField(panel, "tabRow")).getChildAt(EmojiPopupWindow.CATEGORY_MY).performClick();
        TestUi.layOut(content);
        View sets = panel.getPage(EmojiPopupWindow.CATEGORY_MY).findViewById(R.id.gif_page_recycler);
        assertRoom(sets);

        // Tapping the 萌宠 row opens that set's pictures in themeContainer; they come from the test
        // backend, so the test waits for two items before laying out.
        TypingField.rowShowing(sets, "萌宠").performClick();
        View pictures = ((View) ReflectionHelpers.getField(panel, "themeContainer")).findViewById(R.id.gif_page_recycler);
        TestBackend.waitUntil(() -> ((RecyclerView) pictures).getAdapter().getItemCount() == 2);
        TestUi.layOut(content);
        assertRoom(pictures);
        // The popup is dismissed and the service destroyed, so neither outlives this test.
        panel.dismiss();
        kb.controller.destroy();
    }

    @Test
    public void friendCircleShowsItsTabsOverAPagerOfPosts() throws Exception {
        TestBackend.start(RuntimeEnvironment.getApplication());
        ActivityController<FriendCircleMiYuAct> screen = Robolectric.buildActivity(FriendCircleMiYuAct.class).setup();
        ViewPager pager = screen.get().findViewById(R.id.view_pager);
        // The pager's pages arrive from the backend, so layout waits until its adapter has at
        // least one.
        TestBackend.waitUntil(() -> pager.getAdapter().getCount() > 0);
        TestUi.layOut(screen.get().getWindow().getDecorView());
        // the tabs above the pager, the pager down to the screen's bottom
        int[] tabs = new int[2];
        int[] page = new int[2];
        View indicator = screen.get().findViewById(R.id.magic_indicator);
        indicator.getLocationInWindow(tabs);
        pager.getLocationInWindow(page);
        // The tabs must end at or above the pager's top, and the pager's bottom edge must fall at
        // 1920 in window coordinates.
        assertTrue(tabs[1] + indicator.getHeight() <= page[1] && page[1] + pager.getHeight() == 1920);
        // The pager's first page holds the posts list.
        assertRoom(pager.getChildAt(0).findViewById(R.id.recycler_view));
        screen.pause().stop().destroy();
    }
}
