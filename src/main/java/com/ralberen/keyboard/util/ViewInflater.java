package com.ralberen.keyboard.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Inflates the keyboard's two big views (layout input_9keys and candidates_new) ahead of time,
 * once the service has started, so that the first showing of the keyboard takes a cached view.
 * After an inflation failure nothing more is prepared and the service inflates its own views.
 */
public class ViewInflater {

    private static View inputView;
    private static View candidateView;
    private static boolean crashed;

    private static Context appContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** The inflater of the application. */
    public static LayoutInflater getInflater() {
        return LayoutInflater.from(appContext());
    }

    public static LayoutInflater getInstance() {
        return getInflater();
    }

    private static View inflate(String layout) {
        Context context = appContext();
        if (context == null) {
            return null;
        }
        int id = context.getResources().getIdentifier(layout, "layout", context.getPackageName());
        return id == 0 ? null : LayoutInflater.from(context).inflate(id, null);
    }

    /** Prepares the keyboard view. */
    public static void inflateAll() {
        if (!crashed && inputView == null) {
            inputView = inflate("input_9keys");
        }
    }

    /** Prepares the candidate bar. */
    public static void loadLayouts() {
        if (!crashed && candidateView == null) {
            candidateView = inflate("candidates_new");
        }
    }

    /** An inflation failed: the cache is dropped and nothing more is prepared. */
    public static void recordCrash() {
        crashed = true;
        clearCache();
    }

    /** The prepared keyboard view, or null. */
    public static View obtainInputView() {
        return inputView;
    }

    /** The prepared candidate bar, or null. */
    public static View obtainCandidateView() {
        return candidateView;
    }

    public static void clearCache() {
        inputView = null;
        candidateView = null;
    }
}
