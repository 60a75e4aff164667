package com.ralberen.keyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralberen.biz.utils.JumpMiYuAct;

import org.robolectric.Robolectric;

/** Steps on screens that many tests share. */
public final class TestUi {

    private TestUi() {
    }

    /** Measures and lays out the view on a 1080x1920 screen, so its rows exist and take clicks. */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The first WebView in the tree under view, or null. */
    public static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The page a click from the application context opened: it starts through the launch
     * trampoline (JumpMiYuAct), which this runs.
     */
    public static Intent pageThroughTrampoline(Application app) {
        Intent trampoline = shadowOf(app).getNextStartedActivity();
        assertEquals(JumpMiYuAct.class.getName(), trampoline.getComponent().getClassName());
        Robolectric.buildActivity(JumpMiYuAct.class, trampoline).setup().destroy();
        return shadowOf(app).getNextStartedActivity();
    }
}
