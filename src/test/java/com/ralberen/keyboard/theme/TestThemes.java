package com.ralberen.keyboard.theme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.adapter.ThemeGridAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

/** Theme packages on disk for tests, as a download or the theme editor leaves them. */
public final class TestThemes {

    private TestThemes() {
    }

    /** A package whose config sets only the key text colour; returns its folder. */
    public static File themePackage(String signature, int keyTextColor) throws Exception {
        File dir = CustomTheme.getThemeDir(AppContext.context, signature);
        assertTrue(dir.mkdirs());
        OutputStream out = new FileOutputStream(new File(dir, CustomTheme.CONFIG_FILE));
        out.write((CustomTheme.KEY_TEXT_COLOR + "=" + keyTextColor + "\n").getBytes("UTF-8"));
        out.close();
        return dir;
    }

    /** Where a theme grid lists the theme; -1 when it does not (or has no adapter yet). */
    public static int positionOf(ThemeGridAdapter adapter, String signature) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (signature.equals(adapter.getItem(i).getSignature())) {
                return i;
            }
        }
        return -1;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }
}
