/*
 * Starts the input method service with the test backend, builds an EmojiPopupWindow at 720 by 600,
 * and follows the taotu grid, its add button, the "my" sets and the opened set by clicking views.
 * The popup is never attached to a window, so grid() measures and lays out each RecyclerView by
 * hand; without that no rows exist to click. waitUntil idles the main looper between checks so
 * loaded data reaches the adapters. The assertions expect the backend to offer one set, id "t2",
 * holding two images.
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.ImageStorageManager;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.emoji.view.EmojiPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import backend.TestBackend;

/**
 * In the keyboard's expression panel a server meme set added from the "taotu" grid is listed under
 * "my" sets, and opening it there shows its images.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiPopupWindowTest {

    /**
     * Polls for up to 10 seconds, idling the main looper before each 10 ms sleep; it returns on
     * timeout without failing, so the assertion after it reports the problem.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Finds the page's grid and gives it an exact 720 by 600 size and layout, the same size the
     * popup was built with.
     */
    private static RecyclerView grid(View page) {
        RecyclerView grid = page.findViewById(R.id.gif_page_recycler);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 600);
        return grid;
    }

    @Test
    public void addedSetShowsUnderMySetsAndOpensWithItsImages() throws Exception {
        MiYuIMEService service = Robolectric.setupService(MiYuIMEService.class);
        AppContext.context = service.getApplication();
        TestBackend.start(service.getApplication());
        // The input view is started before the popup is built, so the popup is created for a
        // keyboard that is already showing input.
        service.onStartInputView(new EditorInfo(), false);
        EmojiPopupWindow popup = new EmojiPopupWindow(service, 720, 600);

        popup.selectCategory(EmojiPopupWindow.CATEGORY_TAOTU, false);
        RecyclerView taotu = grid(popup.getPage(EmojiPopupWindow.CATEGORY_TAOTU));
        waitUntil(() -> taotu.getAdapter().getItemCount() == 1);
        assertEquals(1, taotu.getAdapter().getItemCount());
        // Laid out again because the first layout ran before the adapter had its item, when there
        // was no row to click.
        grid(taotu);
        // child returns the row holding tv_add, and the click goes to that view inside it.
        child(taotu, R.id.tv_add).findViewById(R.id.tv_add).performClick();

        // adding switches to "my" sets, which now hold the set
        assertEquals(EmojiPopupWindow.CATEGORY_MY, popup.getCurrentCategory());
        // The set added from taotu is now the first stored collection.
        assertEquals("t2", ImageStorageManager.getInstance().getAddedCollections().get(0).id);
        RecyclerView mine = grid(popup.getPage(EmojiPopupWindow.CATEGORY_MY));
        assertEquals(1, mine.getAdapter().getItemCount());

        // Opening the set adds an EmojiPanel somewhere in the popup's content, found by walking
        // the view tree.
        child(mine, R.id.item_iv).performClick();
        EmojiPanel panel = findPanel(popup.getContentView());
        RecyclerView images = grid(panel.getPage());
        waitUntil(() -> images.getAdapter().getItemCount() == 2);
        assertEquals(2, images.getAdapter().getItemCount());
    }

    /** The first row holding a view with this id (the grid may put a refresh header first). */
    private static View child(RecyclerView grid, int id) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(id) != null) {
                return grid.getChildAt(i);
            }
        }
        // Reached when no laid-out row holds the view, for example when the grid was not measured
        // after its data arrived.
        throw new AssertionError("no row with the view");
    }

    /**
     * Searches depth first in child order and returns the first EmojiPanel it meets, or null when
     * the tree has none.
     */
    private static EmojiPanel findPanel(View view) {
        if (view instanceof EmojiPanel) {
            return (EmojiPanel) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EmojiPanel found = findPanel(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
