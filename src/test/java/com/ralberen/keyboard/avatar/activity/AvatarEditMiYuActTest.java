/*
 * Drives the avatar maker page against the local test backend, with native graphics so bitmaps
 * hold real pixels. pickPicture is the shared path. It builds the page into the controller field,
 * waits for the frame list, and goes through the avatar dialog to the picture selector. It answers
 * the selector with a 200x200 red PNG and returns the framed bitmap the page shows. The logged-in
 * test expects the server's avatar count to rise by one and a success toast. The guest test, with
 * a cloud setting, expects the ad host to start and the page to go on with nothing uploaded.
 * tearDown destroys the page and logs out.
 */
package com.ralberen.keyboard.avatar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.donkingliang.imageselector.ImageSelectorActivity;
import com.ralberen.keyboard.R;
import com.google.gson.Gson;
import com.ralberen.biz.BusinessService;
import com.ralberen.biz.bean.AppCloudBean;
import com.ralberen.keyboard.ad.video.AdToMainMiYuAct;
import com.ralberen.keyboard.core.BizClientProvider;
import com.ralberen.keyboard.core.LoginHelper;
import com.ralberen.keyboard.core.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import backend.BackendServer;
import backend.TestBackend;

/**
 * A picture picked, a frame applied and saved: the avatar is uploaded and then saved to the album.
 * A guest saves through a reward video, and goes on when none is filled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h1280dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarEditMiYuActTest {

    /**
     * Set by pickPicture or by a test, and read by tearDown, which destroys whichever page was
     * built last.
     */
    private ActivityController<AvatarEditMiYuAct> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        LoginHelper.logout();
    }

    /** Starts the avatar maker and picks a 200x200 red picture; returns the framed picture shown. */
    private Bitmap pickPicture(Application app) throws Exception {
        // Stored in the field right away, so tearDown can destroy the page even if a later step
        // fails.
        controller = Robolectric.buildActivity(AvatarEditMiYuAct.class).setup();
        final AvatarEditMiYuAct activity = controller.get();
        final RecyclerView masks = activity.findViewById(R.id.rv_avatar_mask);
        // The frames load into the list; the first one is chosen from the start.
        assertTrue(TestBackend.waitUntil(() -> masks.getChildCount() > 0 && ((ImageView) masks.getChildAt(0)
                .findViewById(R.id.iv_mask)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable));

        // Tap the avatar, pick the album: the picture selector opens for a result.
        activity.findViewById(R.id.iv_avatar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_album_selector).performClick();
        // This gives both the Intent and its request code; receiveResult below needs the same
        // Intent to route the answer back.
        Intent selector = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectorActivity.class.getName(), selector.getComponent().getClassName());

        // Written as a PNG, a lossless format, so every pixel the page reads back is exactly red.
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        // The selector's answer carries the path list under "select_result".
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", paths));
        // The wait ends once iv_avatar_add is hidden, which the test takes as the sign that the
        // picture is shown.
        assertTrue(TestBackend.waitUntil(() -> activity.findViewById(R.id.iv_avatar_add).getVisibility() == View.GONE));

        // Assumes the shown drawable is a BitmapDrawable; any other kind would throw
        // ClassCastException here.
        return ((android.graphics.drawable.BitmapDrawable)
                ((ImageView) activity.findViewById(R.id.iv_avatar)).getDrawable()).getBitmap();
    }

    @Test
    public void theCameraChoiceOpensTheSelectorOnTheCamera() throws Exception {
        // Only the backend is started; no login is needed to reach the selector.
        TestBackend.start(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(AvatarEditMiYuAct.class).setup();
        AvatarEditMiYuAct activity = controller.get();
        activity.findViewById(R.id.iv_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        Intent selector = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        // Both choices open the same selector class, so the KEY_ONLY_CAMERA extra is what tells
        // the camera choice apart.
        assertTrue(selector.getBooleanExtra(ImageSelectorActivity.KEY_ONLY_CAMERA, false));
    }

    @Test
    public void pictureWithFrameIsUploadedAndSaved() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        BackendServer server = TestBackend.start(app);
        assertTrue(TestBackend.login(app, "13600136001"));
        // Read before the page exists, so only this save's upload is counted.
        int uploadedBefore = server.avatarCount();
        Bitmap shown = pickPicture(app);
        AvatarEditMiYuAct activity = controller.get();

        // The chosen frame is drawn over the picture, which keeps its size.
        assertEquals(200, shown.getWidth());
        assertEquals(200, shown.getHeight());
        // Any pixel that is not pure red shows the frame was drawn; the loops stop at the first
        // one found.
        boolean framed = false;
        for (int x = 0; x < shown.getWidth() && !framed; x++) {
            for (int y = 0; y < shown.getHeight() && !framed; y++) {
                framed = shown.getPixel(x, y) != Color.RED;
            }
        }
        assertTrue(framed);

        // Save: uploaded to the server, then saved to the album.
        activity.findViewById(R.id.iv_save_avatar).performClick();
        // Polled for, because the upload and the album save finish after the tap returns.
        assertTrue(TestBackend.waitUntil(() -> "头像保存成功, 请前往相册查看".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(uploadedBefore + 1, server.avatarCount());
    }

    @Test
    public void guestSaveGoesOnWhenNoRewardVideoIsFilled() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        BackendServer server = TestBackend.start(app);
        // The explicit logout makes this a guest save.
        LoginHelper.logout();
        int uploadedBefore = server.avatarCount();
        // The business service that the ad host records through, bound as the app binds it.
        BusinessService business = Robolectric.setupService(BusinessService.class);
        // Robolectric hands this binder to any bindService for that component, so the app connects
        // to the in-process service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BusinessService.class),
                business.onBind(new Intent(app, BusinessService.class)));
        // This call starts the binding, and idling the main looper then delivers the connection.
        BizClientProvider.getBusiness(app);
        shadowOf(Looper.getMainLooper()).idle();
        // The cloud configuration lets a guest save by watching a reward video.
        UserManager.setAppCloudBean(new Gson().fromJson("{\"avatar_save_limit\":3}", AppCloudBean.class));
        try {
            pickPicture(app);
            AvatarEditMiYuAct activity = controller.get();
            activity.findViewById(R.id.iv_save_avatar).performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            // The latest dialog after the save tap must be showing; the test later waits for it to
            // close.
            assertTrue(loading.isShowing());

            // The reward-ad host gets "no ad filled" and tells the page, which goes on.
            Intent host = shadowOf(activity).getNextStartedActivity();
            assertEquals(AdToMainMiYuAct.class.getName(), host.getComponent().getClassName());
            // The ad host page is built from the exact Intent the save started, so it gets the
            // same extras.
            ActivityController<AdToMainMiYuAct> ad = Robolectric.buildActivity(AdToMainMiYuAct.class, host).setup();
            // The loading dialog closing is the sign that the page heard back from the host.
            assertTrue(TestBackend.waitUntil(() -> !loading.isShowing()));
            assertTrue(TestBackend.waitUntilFrames(() -> ad.get().isFinishing()));
            // The count is unchanged: nothing was uploaded on this path.
            assertEquals(uploadedBefore, server.avatarCount());
            // The ad host is destroyed here, since tearDown only handles the avatar page.
            ad.pause().stop().destroy();
        } finally {
            // Cleared even when the test fails, so later tests do not start with the guest save
            // limit set.
            UserManager.setAppCloudBean(null);
        }
    }
}
