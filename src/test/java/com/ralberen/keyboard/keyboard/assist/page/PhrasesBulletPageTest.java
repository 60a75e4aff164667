/*
 * Adds a theme with id 101 through PhraseCollectManager, then builds a PhrasesBulletPage on the
 * typing field's service and waits until the page holds a tab for that theme. The tab's lines are
 * then loaded and laid out, and one row is clicked. The field opens empty, so afterwards its text
 * must equal exactly that line.
 */
package com.ralberen.keyboard.keyboard.assist.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralberen.keyboard.bean.PhraseThemeBean;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.BaseQuickAdapter;
import com.ralberen.keyboard.core.PhraseCollectManager;
import com.ralberen.keyboard.keyboard.assist.TypingField;
import com.ralberen.keyboard.keyboard.bulletphrase.PhraseBulletView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import backend.TestBackend;

/**
 * A phrase theme the user added has its tab in the keyboard's phrase panel, and a tap on one of
 * its lines commits that line into the field being typed in.
 */
@RunWith(RobolectricTestRunner.class)
public class PhrasesBulletPageTest {

    /**
     * Returns the first tab whose theme bean has the id themeId, or null while no such tab exists;
     * tabs with a null bean are skipped. It reads the private fields mItemViewList and mThemeBean
     * by reflection, so renaming either field breaks this helper.
     */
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

    @Test
    public void addedThemeHasItsTabAndATapCommitsItsLine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        TypingField typing = TypingField.open("");

        PhraseThemeBean added = new PhraseThemeBean();
        added.id = "101";
        added.name = "夸夸对方";
        PhraseCollectManager.getInstance().addTheme(added);

        PhrasesBulletPage page = new PhrasesBulletPage(typing.service);
        page.setPageType(1);
        page.show(null);
        // Polls until the tab for theme 101 appears in the page's list.
        TestBackend.waitUntil(() -> tabOf(page, "101") != null);
        PhraseBulletView tab = tabOf(page, "101");
        assertNotNull(tab);

        tab.loadPhrase(null);
        RecyclerView lines = tab.findViewById(R.id.quick_phrases_view_rv);
        // Waits until the adapter holds data, so that the layout passes below have rows to place.
        TestBackend.waitUntil(() -> !((BaseQuickAdapter<?, ?>) lines.getAdapter()).getData().isEmpty());
        // Layout and the main looper alternate three times at 1080 by 1920, so that rows added
        // after one pass are laid out by the next one.
        for (int pass = 0; pass < 3; pass++) {
            tab.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            tab.layout(0, 0, 1080, 1920);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // rowShowing climbs from the matching text view up to the list's direct child, and gives
        // null if that text is not laid out.
        View line = TypingField.rowShowing(tab, "我今天换了新发型");
        assertNotNull(line);
        line.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("我今天换了新发型", typing.text());
        typing.close();
    }
}
