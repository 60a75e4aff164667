/*
 * Sends a GIF file or a Bitmap into the current editor as rich content. Each item is first written
 * into a share folder under the app cache, then offered through a FileProvider content URI with
 * read permission granted. setup or reset must find the application Context before any send,
 * because both send methods return false while the share folder is unset. reset empties the folder
 * of earlier sends.
 */
package com.ralberen.keyboard.util;

import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sends a GIF or picture into the text field as rich content (InputConnection.commitContent):
 * the file is copied to the keyboard's share folder and handed over through the app's
 * FileProvider (authority "&lt;package&gt;.fileprovider", folder "emoji_send" of the cache).
 */
public class EmojiInputHelper {

    private static final String DIR = "emoji_send";
    /**
     * Stays null until setup obtains a Context; while it is null, sends are refused.
     */
    private static File shareDir;

    private static Context appContext() {
        try {
            // Reads the Application through ActivityThread by reflection. Any failure returns
            // null, so setup does nothing and commit returns false.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** Makes the share folder. */
    public static void setup() {
        Context context = appContext();
        if (context != null) {
            shareDir = new File(context.getCacheDir(), DIR);
            shareDir.mkdirs();
        }
    }

    /** Removes the files sent before (the editor has read them by now). */
    public static void reset() {
        if (shareDir == null) {
            // Lazy setup lets prepare or reset alone make the folder ready for sending.
            setup();
        }
        // listFiles gives null when the folder is missing or cannot be listed, so nothing is
        // deleted.
        File[] files = shareDir == null ? null : shareDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public static void prepare() {
        reset();
    }

    public static boolean commitGif(InputConnection connection, String path) {
        File source = new File(path);
        if (connection == null || !source.exists() || shareDir == null) {
            return false;
        }
        // The copy is named by the current time in milliseconds with a .gif extension.
        File target = new File(shareDir, System.currentTimeMillis() + ".gif");
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8192-byte chunks until read returns -1 at end of file.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return false;
        }
        return commit(connection, target, "image/gif");
    }

    public static boolean commitBitmap(InputConnection connection, Bitmap bitmap) {
        if (connection == null || bitmap == null || shareDir == null) {
            return false;
        }
        File target = new File(shareDir, System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(target)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
        return commit(connection, target, "image/png");
    }

    private static boolean commit(InputConnection connection, File file, String mimeType) {
        Context context = appContext();
        // InputContentInfo and commitContent exist only from API 25 (N_MR1); older devices get
        // false.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return false;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        InputContentInfo info = new InputContentInfo(uri, new ClipDescription(file.getName(), new String[]{mimeType}));
        // The read grant lets the receiving editor open the content URI.
        return connection.commitContent(info, InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, null);
    }
}
