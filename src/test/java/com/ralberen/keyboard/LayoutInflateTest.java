package com.ralberen.keyboard;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ralberen.keyboard.activity.base.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Every layout in R.layout inflates in a screen of the app, with the app's theme. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutInflateTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        // The app's screens are BaseActivity hosts; some views (the audio course's lesson pager) use
        // their host's fragment manager.
        Context context = Robolectric.buildActivity(BaseActivity.class).setup().get();
        context.setTheme(R.style.AppTheme);
        // The app sets it at its start; the keyboard's views read the settings through it.
        AppContext.context = context.getApplicationContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<>();
        List<String> skipped = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            try {
                // A parent with attachToRoot also takes layouts whose root is <merge>.
                inflater.inflate(field.getInt(null), new FrameLayout(context), true);
            } catch (Exception | Error e) {
                String missing = missingAppClass(e);
                if (missing != null) {
                    skipped.add(name + " (" + missing + ")");
                } else {
                    failed.add(name + ": " + rootCause(e));
                }
            }
        }
        if (!skipped.isEmpty()) {
            System.out.println("Layouts naming app classes still out of the build: " + skipped);
        }
        assertTrue("Layouts that don't inflate: " + failed, failed.isEmpty());
    }

    /**
     * The class that a layout names but the build lacks, when it is one of the first commit's
     * files still on pom.xml's out-of-build list; else null (the layout counts as failed).
     */
    private static String missingAppClass(Throwable e) throws IOException {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof ClassNotFoundException) {
                String message = String.valueOf(t.getMessage());
                return outOfBuild().contains(message) ? message : null;
            }
        }
        return null;
    }

    /** The class names of the files between OUT-OF-BUILD-START and OUT-OF-BUILD-END in pom.xml. */
    private static Set<String> outOfBuild() throws IOException {
        Set<String> names = new HashSet<>();
        boolean inList = false;
        for (String line : Files.readAllLines(Paths.get("pom.xml"), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.startsWith("OUT-OF-BUILD-START")) {
                inList = true;
            } else if (line.startsWith("OUT-OF-BUILD-END")) {
                break;
            } else if (inList && !line.isEmpty()) {
                names.add(line.substring(0, line.lastIndexOf('.')).replace('/', '.'));
            }
        }
        return names;
    }

    private static String rootCause(Throwable e) {
        Throwable t = e;
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t.toString();
    }
}
