/*
 * Checks, under Robolectric with a plain Application, that a permission request made from the
 * application context either answers at once when the permission is already granted, or starts
 * PermissionActivity and passes that activity's result to the caller's callback. Callback calls
 * are collected as words in the results list, so the order of answers can be compared as one
 * string. The answer helper builds the activity from the started intent and calls its
 * onRequestPermissionsResult directly.
 */
package com.cyralin.llibrary.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Requests from any context go through the transparent activity and come back to the callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionRequesterTest {

    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in every
     * test and fills in callback order.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();

    /**
     * Appends "granted" or "denied" to results, so two answers read back as, for example, [denied,
     * granted].
     */
    private PermissionCallback record() {
        return new PermissionCallback() {
            @Override
            public void onGranted() {
                results.add("granted");
            }

            @Override
            public void onDenied() {
                results.add("denied");
            }
        };
    }

    /**
     * Feeds the created activity a result the way the system would. The permission names come from
     * the intent's EXTRA_PERMISSIONS, and every entry of grants gets the same value, so a mix of
     * granted and denied is never tested. The request code 1 is passed as is. The extra must be
     * present, or asked.length throws.
     */
    private ActivityController<PermissionActivity> answer(Intent started, int result) {
        ActivityController<PermissionActivity> controller =
                Robolectric.buildActivity(PermissionActivity.class, started).create();
        String[] asked = started.getStringArrayExtra(PermissionActivity.EXTRA_PERMISSIONS);
        int[] grants = new int[asked.length];
        // With three permissions asked and PERMISSION_DENIED given, grants becomes three copies of
        // the denied value.
        java.util.Arrays.fill(grants, result);
        controller.get().onRequestPermissionsResult(1, asked, grants);
        return controller;
    }

    @Test
    public void grantedPermissionsAnswerAtOnce() {
        // The permission is marked granted on the shadow application first, so onGranted is
        // expected without any activity being started.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionRequester.getInstance().request(app, PermissionMessages.PermissionGroups.AUDIO_PERMISSIONS, record());
        assertEquals("[granted]", results.toString());
    }

    @Test
    public void aRequestFromTheApplicationIsAnsweredByTheUsersChoice() {
        PermissionRequester.getInstance().request(app, PermissionConstants.PermissionGroups.CONTACTS_PERMISSIONS, record());
        // Without a granted permission, the request must start PermissionActivity.
        // getNextStartedActivity takes that intent off the shadow's queue, so the second request
        // below reads its own intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
        answer(started, PackageManager.PERMISSION_DENIED);

        // A second request, made after the first is answered, checks that each answer reaches its
        // own callback in turn.
        PermissionManager.getInstance().request(app, Permissions.Group.STORAGE, record());
        answer(shadowOf(app).getNextStartedActivity(), PackageManager.PERMISSION_GRANTED);

        assertEquals("[denied, granted]", results.toString());
    }

    @Test
    public void closingTheRequestWithoutAnAnswerIsADenial() {
        PermissionRequester.getInstance().requestPermissions(app, Permission.PermissionGroups.CALENDAR_PERMISSIONS, record());
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<PermissionActivity> controller =
                Robolectric.buildActivity(PermissionActivity.class, started).create();
        // The activity is finished and destroyed without onRequestPermissionsResult ever being
        // called, and the callback must still report a denial.
        controller.get().finish();
        controller.destroy();
        assertEquals("[denied]", results.toString());
    }
}
