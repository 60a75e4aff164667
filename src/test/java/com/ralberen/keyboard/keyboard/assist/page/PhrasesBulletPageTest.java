package com.ralberen.keyboard.keyboard.assist.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.ralberen.keyboard.MiYuIMEService;
import com.ralberen.keyboard.bean.PhraseThemeBean;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.BaseQuickAdapter;
import com.ralberen.keyboard.core.PhraseCollectManager;
import com.ralberen.keyboard.keyboard.bulletphrase.PhraseBulletView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

import backend.TestBackend;

/**
 * A phrase theme the user added has its tab in the keyboard's phrase panel, and a tap on one of
 * its lines commits that line into the field being typed in.
 */
@RunWith(RobolectricTestRunner.class)
public class PhrasesBulletPageTest {

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static PhraseBulletView tabOf(PhrasesBulletPage page, String themeId) {
        List<PhraseBulletView> tabs = ReflectionHelpers.getField(page, "mItemViewList");
        for (PhraseBulletView tab : tabs) {
            PhraseThemeBean theme = ReflectionHelpers.getField(tab, "mThemeBean");
            if (theme != null && themeId.equals(theme.id)) {
                return tab;
            }
        }
        return null;
    }

    private static View rowShowing(View view, String text) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                View found = rowShowing(row, text);
                if (found != null) {
                    return found instanceof TextView ? row : found;
                }
            }
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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

    @Test
    public void addedThemeHasItsTabAndATapCommitsItsLine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(host);
        host.setContentView(field);
        field.requestFocus();
        EditorInfo editorInfo = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(editorInfo);
        MiYuIMEService service = Robolectric.buildService(MiYuIMEService.class).create().get();
        ReflectionHelpers.setField(InputMethodService.class, service, "mStartedInputConnection", connection);
        ReflectionHelpers.setField(InputMethodService.class, service, "mInputEditorInfo", editorInfo);

        PhraseThemeBean added = new PhraseThemeBean();
        added.id = "101";
        added.name = "夸夸对方";
        PhraseCollectManager.getInstance().addTheme(added);

        PhrasesBulletPage page = new PhrasesBulletPage(service);
        page.setPageType(1);
        page.show(null);
        waitUntil(() -> tabOf(page, "101") != null);
        PhraseBulletView tab = tabOf(page, "101");
        assertNotNull(tab);

        tab.loadPhrase(null);
        RecyclerView lines = tab.findViewById(R.id.quick_phrases_view_rv);
        waitUntil(() -> !((BaseQuickAdapter<?, ?>) lines.getAdapter()).getData().isEmpty());
        for (int pass = 0; pass < 3; pass++) {
            tab.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            tab.layout(0, 0, 1080, 1920);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View line = rowShowing(tab, "我今天换了新发型");
        assertNotNull(line);
        line.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("我今天换了新发型", field.getText().toString());
        service.onDestroy();
    }
}
