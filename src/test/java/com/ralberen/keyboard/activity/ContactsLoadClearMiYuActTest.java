/*
 * Drives the contacts screen's import against a fake address book registered under the contacts
 * authority. With the permission granted, the contact names must reach the engine's contact data.
 * With it denied, a denial answered on the permission screen must close the progress dialog.
 * UserWordsTest registers the same public provider for the keyboard's own import.
 */
package com.ralberen.keyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.brinotro.chocolateime.Engine;
import com.cyralin.llibrary.permission.PermissionActivity;
import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.ContactDataLoader;
import com.ralberen.keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

/** Loading the contacts on their screen puts the contact names into the engine's contact words. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactsLoadClearMiYuActTest {

    /** The address book: two contacts with their phone numbers. */
    public static class ContactsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query returns a new cursor with the same two mobile contacts, whatever uri,
            // projection, selection or sort is asked, with LABEL left null.
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.LABEL});
            cursor.addRow(new Object[] {"张小明", "13800000000", Phone.TYPE_MOBILE, null});
            cursor.addRow(new Object[] {"欧阳娜娜", "13912345678", Phone.TYPE_MOBILE, null});
            return cursor;
        }

        /**
         * These remaining methods report no type, insert nothing and change no rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void loadedContactsReachTheEngine() throws Exception {
        // The test runs under a plain Application, so the static context fields and ContextUtils
        // are set by hand before the screen is built.
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        AppContext.layoutInflater = LayoutInflater.from(app);
        ContextUtils.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Engine engine = Engine.getInstance();
        // The session must open on the app's data directory before the language is chosen;
        // clearing the contact data first means any name found later came from this load.
        assertTrue(engine.setupSession(app.getApplicationInfo().dataDir));
        engine.selectLanguage("zh_CN");
        engine.clearContactDataNative();

        ActivityController<ContactsLoadClearMiYuAct> controller =
                Robolectric.buildActivity(ContactsLoadClearMiYuAct.class).setup();
        // The load button only opens a confirm dialog; tapping its tv_confirm is what starts the
        // import.
        controller.get().findViewById(R.id.bt_load_contracts_lib).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();

        // The screen checks the loader a second later, then loads; the engine loads after it.
        String name = new String("张小明".getBytes(StandardCharsets.UTF_16LE), StandardCharsets.ISO_8859_1);
        boolean found = false;
        // At most 100 rounds, each advancing the main looper by a second and sleeping 20 ms for
        // the worker thread; found needs the loader finished and the name in the data, or
        // assertTrue fails after the last round.
        for (int i = 0; i < 100 && !found; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            Thread.sleep(20);
            byte[] data = engine.getContactDataNative();
            found = !ContactDataLoader.getInstance().isLoading() && data != null
                    && new String(data, StandardCharsets.ISO_8859_1).contains(name);
        }
        // Checked apart from the name, so an empty engine buffer fails on its own assertion.
        assertNotNull(engine.getContactDataNative());
        assertTrue(found);
        controller.pause().stop().destroy();
    }

    /** 导入 with the contacts permission denied closes the load's progress dialog. */
    @Test
    public void deniedPermissionClosesTheLoadProgress() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        AppContext.layoutInflater = LayoutInflater.from(app);
        ContextUtils.init(app);
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);

        ActivityController<ContactsLoadClearMiYuAct> controller =
                Robolectric.buildActivity(ContactsLoadClearMiYuAct.class).setup();
        controller.get().findViewById(R.id.bt_load_contracts_lib).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // After the confirm, the latest dialog is the load's progress dialog, which must start out
        // showing.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Advancing a second runs the screen's delayed check, which starts the permission request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // The request goes through PermissionActivity with the asked permissions in its
        // "permissions" extra; the test answers every one with PERMISSION_DENIED.
        Intent asked = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), asked.getComponent().getClassName());
        String[] permissions = asked.getStringArrayExtra("permissions");
        int[] denied = new int[permissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        Robolectric.buildActivity(PermissionActivity.class, asked).create().get()
                .onRequestPermissionsResult(1, permissions, denied);

        // The denial alone must have closed the progress dialog, since nothing else dismissed it.
        assertFalse(progress.isShowing());
        controller.pause().stop().destroy();
    }
}
