/*
 * Starts a keyboard on a text field whose editor package is "com.example.chat" and checks what
 * GifSendComposer(4) does with a GIF and with a bitmap. The first test follows the chain of
 * started activities: the composer starts the JumpMiYuAct trampoline, and running that trampoline
 * starts an ACTION_SEND aimed at the editor's package. The second test saves a 300 by 300 bitmap
 * and expects it not to be recycled.
 */
package com.ralberen.keyboard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.FileProvider;
import android.text.InputType;

import com.ralberen.biz.utils.JumpMiYuAct;
import com.ralberen.keyboard.KeyboardStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** A GIF that the field refuses is handed on to the editor's app. */
@RunWith(RobolectricTestRunner.class)
public class GifSendComposerTest {

    @Test
    public void aRefusedGifGoesToTheEditorsPackage() throws Exception {
        KeyboardStart kb = KeyboardStart.on(InputType.TYPE_CLASS_TEXT);
        kb.info.packageName = "com.example.chat";
        kb.service.onStartInputView(kb.info, false);
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sent.gif");
        // The file starts with the standard GIF89a header, so it reads as a GIF.
        Files.write(gif.toPath(), "GIF89a".getBytes());

        // FileProvider keeps (static) the roots it read first, in an earlier test's data folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();

        new GifSendComposer(4).sendContent(gif.getPath());

        // The keyboard starts it through its trampoline screen, as Android runs it.
        Intent trampoline = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Setting up the trampoline with the recorded intent makes it start the next activity,
        // which is read from the same started-activity queue.
        Robolectric.buildActivity(JumpMiYuAct.class, trampoline).setup();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.chat", sent.getPackage());
    }

    @Test
    public void aPictureOfTheSendSizeIsLeftToItsLoader() {
        KeyboardStart.on(InputType.TYPE_CLASS_TEXT);
        // The storage folders and a PNG path are set up before the bitmap is saved.
        GifStorage.initDirectories();
        GifStorage.generatePngPath();
        Bitmap loaded = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        new GifSendComposer(4).saveBitmapPng(loaded);
        // The caller still holds the bitmap, so saving must leave it usable.
        assertFalse(loaded.isRecycled());
    }
}
