/*
 * Drives the scene import/export screen through its clicks and checks the files it writes and
 * reads. The first test only checks that import opens the file browser with a "filepath" extra.
 * The second runs a full round trip: it writes a user dictionary, exports it, and takes the export
 * directory from the browse intent. It then feeds back a bogus pick, which must be refused with
 * the dictionary left in place, and finally the real zip, which must restore the deleted
 * dictionary byte for byte. Export and import finish later than the click, so each step polls
 * while idling the main looper.
 */
package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The scene import starts with choosing a file in the file browser; a backup exported from the
 * screen imports back the user dictionary of the app's data folder, and a file that is no export
 * is refused before anything is deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SceneImportExportMiYuActTest {

    @Test
    public void importOpensTheFileBrowserOnTheExportDirectory() {
        Application app = RuntimeEnvironment.getApplication();
        ContextUtils.init(app);
        ActivityController<SceneImportExportMiYuAct> controller =
                Robolectric.buildActivity(SceneImportExportMiYuAct.class).setup();
        SceneImportExportMiYuAct act = controller.get();

        // Import does not read a file directly; it starts the browse screen, whose intent says
        // which directory to open.
        act.findViewById(R.id.rel_scene_import).performClick();

        Intent next = shadowOf(act).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FileBrowseMiYuAct.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getStringExtra("filepath"));
        controller.pause().stop().destroy();
    }

    @Test
    public void anExportedBackupImportsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        ContextUtils.init(app);
        // The user dictionary in the app's data folder.
        File words = new File(app.getFilesDir(), "userdata.dat");
        // Creates the files directory if it does not exist yet, so the write below cannot fail for
        // a missing parent.
        words.getParentFile().mkdirs();
        Files.write(words.toPath(), "场景词".getBytes(StandardCharsets.UTF_8));

        ActivityController<SceneImportExportMiYuAct> controller =
                Robolectric.buildActivity(SceneImportExportMiYuAct.class).setup();
        SceneImportExportMiYuAct act = controller.get();
        act.findViewById(R.id.rel_scene_export).performClick();
        // Export asks for confirmation in a dialog; only the confirm button starts writing the
        // zip.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();

        act.findViewById(R.id.rel_scene_import).performClick();
        ShadowActivity.IntentForResult browse = shadowOf(act).getNextStartedActivityForResult();
        // The directory the browser is told to open is the one export writes to, so the test finds
        // the zip there.
        File exportDir = new File(browse.intent.getStringExtra("filepath"));
        File[] exported = null;
        // Polls up to 100 times, 20 ms apart (about 2 s), idling the main looper each round so
        // work posted back to it can run.
        for (int i = 0; i < 100 && (exported == null || exported.length == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            exported = exportDir.listFiles((dir, name) -> name.endsWith(".zip"));
        }
        // Exactly one zip must appear, which the later import uses as exported[0].
        assertTrue(exported != null && exported.length == 1);
        // The zip is written before the export reports; wait for the report.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // A file that is no export is refused before anything is deleted.
        ShadowToast.reset();
        // Answers the browse request as if the user had picked notes.zip, a name no export
        // produced.
        shadowOf(act).receiveResult(browse.intent, Activity.RESULT_OK,
                new Intent().putExtra("fileName", new File(exportDir, "notes.zip").getAbsolutePath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.import_file_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(words.isFile());

        // Deleting the dictionary first means its reappearance can only come from the import.
        words.delete();
        act.findViewById(R.id.rel_scene_import).performClick();
        browse = shadowOf(act).getNextStartedActivityForResult();
        shadowOf(act).receiveResult(browse.intent, Activity.RESULT_OK,
                new Intent().putExtra("fileName", exported[0].getAbsolutePath()));
        // The import gets up to 200 rounds of 20 ms (about 4 s) to write the dictionary back.
        for (int i = 0; i < 200 && !words.isFile(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(words.isFile());
        assertEquals("场景词", new String(Files.readAllBytes(words.toPath()), StandardCharsets.UTF_8));
        controller.pause().stop().destroy();
    }
}
