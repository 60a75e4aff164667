package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The scene import starts with choosing a file in the file browser. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SceneImportExportMiYuActTest {

    @Test
    public void importOpensTheFileBrowserOnTheExportDirectory() {
        Application app = RuntimeEnvironment.getApplication();
        ContextUtils.init(app);
        SceneImportExportMiYuAct act = Robolectric.buildActivity(SceneImportExportMiYuAct.class).setup().get();

        act.findViewById(R.id.rel_scene_import).performClick();

        Intent next = shadowOf(act).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FileBrowseMiYuAct.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getStringExtra("filepath"));
    }
}
