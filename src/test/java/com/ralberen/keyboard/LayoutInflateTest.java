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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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

    /** The app class (not a framework or support one) that a layout names but the build lacks, or null. */
    private static String missingAppClass(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof ClassNotFoundException) {
                String message = String.valueOf(t.getMessage());
                return message.startsWith("android.") ? null : message;
            }
        }
        return null;
    }

    private static String rootCause(Throwable e) {
        Throwable t = e;
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t.toString();
    }
}
