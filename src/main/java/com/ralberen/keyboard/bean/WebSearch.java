package com.ralberen.keyboard.bean;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.core.AppPaths;
import com.ralberen.keyboard.core.FileUtils;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Web search from the keyboard: a candidate (or the pending text) is searched in a browser, and the
 * searched keywords are kept, newest first, in {@code <root>/SearchKeywordHistory.json} (a JSON
 * array; the file the cloud backup saves and restores). While the search page opened by the keyboard
 * is up, the search box counts as showing; hiding the keyboard or ending the input closes that state.
 */
public class WebSearch {

    public static final String HISTORY_FILE = "SearchKeywordHistory.json";
    private static final int MAX_HISTORY = 20;

    private static final List<String> history = new ArrayList<>();
    private static boolean historyDirty;
    private static final List<String> browserPackages = new ArrayList<>();
    private static final List<String> webQuerySuggestions = new ArrayList<>();
    /** Bumped by a cancel: a query answer of an older generation is dropped. */
    private static int queryGeneration;
    private static boolean searchBoxShowing;

    private static String historyPath() {
        return AppPaths.getRootPath() + HISTORY_FILE;
    }

    /** Searches the keyword in a browser and adds it to the history. */
    public static void searchKeywordBySuggestions(Context context, String keyword) {
        if (context == null || TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
            return;
        }
        String word = keyword.trim();
        synchronized (history) {
            history.remove(word);
            history.add(0, word);
            while (history.size() > MAX_HISTORY) {
                history.remove(history.size() - 1);
            }
            historyDirty = true;
        }
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, word);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        synchronized (browserPackages) {
            if (!browserPackages.isEmpty()) {
                intent.setPackage(browserPackages.get(0));
            }
        }
        try {
            context.startActivity(intent);
            searchBoxShowing = true;
        } catch (Exception e) {
            searchBoxShowing = false;
        }
    }

    public static boolean isSearchBoxShowing() {
        return searchBoxShowing;
    }

    /** The keyboard is hidden: the search state ends. */
    public static void hideWindow() {
        searchBoxShowing = false;
    }

    /** The input ended: the search state ends. */
    public static void removeSearchKeywordWebView() {
        searchBoxShowing = false;
    }

    /** Finds the installed apps that answer a web search; the first one takes the searches. */
    public static void scanAndPrepareSupportedBrowserPackages() {
        Context context = ContextUtils.getContext();
        if (context == null) {
            return;
        }
        List<ResolveInfo> infos = context.getPackageManager()
                .queryIntentActivities(new Intent(Intent.ACTION_WEB_SEARCH), PackageManager.MATCH_DEFAULT_ONLY);
        synchronized (browserPackages) {
            browserPackages.clear();
            if (infos != null) {
                for (ResolveInfo info : infos) {
                    if (info.activityInfo != null && !browserPackages.contains(info.activityInfo.packageName)) {
                        browserPackages.add(info.activityInfo.packageName);
                    }
                }
            }
        }
    }

    /** The browser list is scanned again when an input starts, so a newly installed browser counts. */
    public static void checkChoujiangUpdated() {
        scanAndPrepareSupportedBrowserPackages();
    }

    public static void cancelQuerySuggestionsAction() {
        queryGeneration++;
    }

    public static void clearWebQuerySuggestionsList() {
        synchronized (webQuerySuggestions) {
            webQuerySuggestions.clear();
        }
    }

    /** Reads the history file (after a start or a restore). */
    public static void loadSearchKeywordHistory() {
        File file = new File(historyPath());
        List<String> loaded = new ArrayList<>();
        if (file.exists()) {
            try {
                JSONArray array = new JSONArray(FileUtils.readFile(file.getPath()));
                for (int i = 0; i < array.length() && loaded.size() < MAX_HISTORY; i++) {
                    String word = array.optString(i, null);
                    if (!TextUtils.isEmpty(word) && !loaded.contains(word)) {
                        loaded.add(word);
                    }
                }
            } catch (Exception e) {
                loaded.clear();
            }
        }
        synchronized (history) {
            history.clear();
            history.addAll(loaded);
            historyDirty = false;
        }
    }

    /** Writes the history file when it changed. */
    public static void saveSearchKeywordHistory() {
        JSONArray array;
        synchronized (history) {
            if (!historyDirty) {
                return;
            }
            array = new JSONArray(history);
            historyDirty = false;
        }
        OutputStream out = null;
        try {
            File file = new File(historyPath());
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(array.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            synchronized (history) {
                historyDirty = true;
            }
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
