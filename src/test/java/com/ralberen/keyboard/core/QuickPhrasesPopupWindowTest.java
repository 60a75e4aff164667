package com.ralberen.keyboard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.google.gson.Gson;
import com.ralberen.biz.BusinessService;
import com.ralberen.biz.bean.AppCloudBean;
import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.manage.KeyBoardPopupWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.TestBackend;

/**
 * The keyboard's quick-phrases popup lists the lines of the cloud's phrase tab, and a tap on one
 * commits it into the field being typed in.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickPhrasesPopupWindowTest {

    private static View rowShowing(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowShowing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View waitForRow(View content, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        View row = null;
        while (row == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            content.layout(0, 0, 1080, 1200);
            row = rowShowing(content, text);
            Thread.sleep(10);
        }
        return row;
    }

    @Test
    public void aTapOnALineCommitsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        CacheHelper.putProcessBoolean(app, "Business_p_p_dialog_key_v2", false);
        // the business service the app binds at start (the quick phrases come through it)
        BusinessService business = Robolectric.setupService(BusinessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BusinessService.class),
                business.onBind(new Intent(app, BusinessService.class)));
        BizClientProvider.getBusiness(app);
        shadowOf(Looper.getMainLooper()).idle();
        AppCloudBean cloud = UserManager.INSTANCE.getAppCloudBean();
        UserManager.setAppCloudBean(new Gson().fromJson(
                "{\"emoji_tabs\":[{\"id\":\"q1\",\"name\":\"常用\",\"type\":\"1\"}]}", AppCloudBean.class));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(host);
        host.setContentView(field);
        field.requestFocus();
        EditorInfo editorInfo = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(editorInfo);
        MiYuIMEService service = Robolectric.setupService(MiYuIMEService.class);
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(service, "mWindow"), "setToken",
                ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
        ReflectionHelpers.setField(InputMethodService.class, service, "mStartedInputConnection", connection);
        ReflectionHelpers.setField(InputMethodService.class, service, "mInputEditorInfo", editorInfo);
        service.setInputView(service.onCreateInputView());
        service.onStartInputView(editorInfo, false);
        KeyBoardPopupWindowManager popups = KeyBoardPopupWindowManager.Companion.getInstance();
        try {
            popups.showQuickPhrasesPopuWindow(false, true);
            assertTrue(popups.getMIsQuickphrasePopShow());
            QuickPhrasesPopupWindow popup = ReflectionHelpers.getField(popups, "mQuickPhrasesPopupWindow");

            View line = waitForRow(popup.getContentView(), "早上好呀");
            assertNotNull(line);
            ((View) line.getParent()).findViewById(R.id.item_quick_phrases_view_fl).performClick();

            assertEquals("早上好呀", field.getText().toString());
        } finally {
            popups.showQuickPhrasesPopuWindow(false, false);
            UserManager.setAppCloudBean(cloud);
            service.onDestroy();
        }
    }
}
