/*
 * Adds a pack on the market detail screen, then builds the keyboard service and opens the
 * expression panel from the candidate bar to find the pack under "my" sets. The two halves meet
 * only through app state: the add click stores the pack, and the keyboard created afterwards lists
 * it, so the market steps run first. The keyboard is brought up by hand in the order an editor
 * would: window token, input and candidates views, input start, then a theme reload and a looper
 * idle. The service is destroyed in finally even when an assertion fails.
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.KeyboardWindowToken;
import com.ralberen.keyboard.MiYuApplication;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.ExpressionTricksDetailMiYuAct;
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import backend.TestBackend;

/**
 * A pack added in the market is in the keyboard: the candidate bar's emoji tool opens the
 * expression panel, whose "my" sets list the pack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MiYuApplication.class)
public class EmojiToolPanelTest {

    @Test
    public void theEmojiToolOpensThePanelWithAPackAddedInTheMarket() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        TestBackend.start(app);
        // The theme id and name, with category type "1", are the extras the detail screen is
        // started with.
        EmojiCategoryBean.ThemeBean theme = new EmojiCategoryBean.ThemeBean();
        theme.id = "t1";
        theme.theme_name = "开心";
        Intent intent = new Intent(app, ExpressionTricksDetailMiYuAct.class)
                .putExtra("theme_bean", theme).putExtra("category_type", "1");
        ActivityController<ExpressionTricksDetailMiYuAct> market =
                Robolectric.buildActivity(ExpressionTricksDetailMiYuAct.class, intent).setup();
        RecyclerView images = market.get().findViewById(R.id.recycler_view);
        // Waits until the backend's two images for theme "t1" are listed before the add button is
        // clicked.
        TestBackend.waitUntil(() -> images.getAdapter().getItemCount() == 2);
        market.get().findViewById(R.id.tv_detail_add).performClick();
        // The market activity is taken through pause, stop and destroy before the keyboard service
        // is created.
        market.pause().stop().destroy();

        ServiceController<MiYuIMEService> keyboard = Robolectric.buildService(MiYuIMEService.class).create();
        try {
            MiYuIMEService service = keyboard.get();
            KeyboardWindowToken.attach(service);
            EditorInfo info = new EditorInfo();
            info.inputType = InputType.TYPE_CLASS_TEXT;
            service.setInputView(service.onCreateInputView());
            service.setCandidatesView(service.onCreateCandidatesView());
            service.onStartInput(info, false);
            service.onStartInputView(info, false);
            // After the theme is reloaded, the main looper is idled so posted work finishes before
            // the bar's views are clicked.
            service.findTopContainer().reloadTheme();
            shadowOf(Looper.getMainLooper()).idle();

            // Item 2 of AuthManager is the emoji tool in the class comment; clicking it must show
            // an EmojiPopupWindow, taken as the latest popup the app recorded.
            AuthManager.getInstance().getItemById(2).getView().performClick();
            PopupWindow shown = shadowOf(app).getLatestPopupWindow();
            assertTrue(shown instanceof EmojiPopupWindow && shown.isShowing());
            EmojiPopupWindow panel = (EmojiPopupWindow) shown;
            panel.selectCategory(EmojiPopupWindow.CATEGORY_MY, false);
            RecyclerView mine = panel.getPage(EmojiPopupWindow.CATEGORY_MY).findViewById(R.id.gif_page_recycler);
            // Given an exact 720 by 600 layout, as in the panel's own test, before the item count
            // is read.
            mine.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            mine.layout(0, 0, 720, 600);
            assertEquals(1, mine.getAdapter().getItemCount());
            // Dismissed before the finally block destroys the service.
            panel.dismiss();
        } finally {
            keyboard.destroy();
        }
    }
}
