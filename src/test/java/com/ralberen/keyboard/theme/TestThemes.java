package com.ralberen.keyboard.theme;

import static org.junit.Assert.assertTrue;

import com.ralberen.keyboard.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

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
}
