package com.ralberen.keyboard.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.ralberen.keyboard.R;
import com.ralberen.keyboard.activity.SettingMiYuAct;
import com.ralberen.keyboard.bean.PhraseCategoryBean;
import com.ralberen.keyboard.core.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.TestBackend;

/**
 * The home screen opens on the phrases tab, which lists the server's phrase categories but the
 * first two (the recommend and search entries).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhraseFragmentTest {

    @Test
    public void phrasesTabShowsTheServersCategories() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.start(app);
        SettingMiYuAct activity = Robolectric.buildActivity(SettingMiYuAct.class,
                new Intent(app, SettingMiYuAct.class)).setup().get();
        assertNotNull(activity.getFragment(PhraseFragment.class.getName()));

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        TestBackend.waitUntil(() -> adapter.getData().size() == 2);
        @SuppressWarnings("unchecked")
        List<PhraseCategoryBean> shown = (List<PhraseCategoryBean>) adapter.getData();
        assertEquals(2, shown.size());
        assertEquals("开场白", shown.get(0).name);
        assertEquals("约会", shown.get(1).name);
    }
}
