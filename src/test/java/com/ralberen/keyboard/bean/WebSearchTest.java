/*
 * Drives WebSearch's static search history: each search starts a web-search intent and adds the
 * keyword to an in-memory list, saveSearchKeywordHistory writes that list as a JSON array, and
 * loadSearchKeywordHistory reads it back. setUp deletes the file and then loads, so each test
 * starts from an empty history. The save and load pair is the only way the tests reach the file.
 */
package com.ralberen.keyboard.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.core.AppPaths;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A candidate searched from the keyboard opens a web search and is kept in the search history file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebSearchTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextUtils.init(app);
        // Loading from a missing file empties the list the other test left behind.
        new File(AppPaths.getRootPath() + WebSearch.HISTORY_FILE).delete();
        WebSearch.loadSearchKeywordHistory();
    }

    @Test
    public void aSearchOpensTheBrowserAndIsSavedNewestFirst() throws Exception {
        // Three searches: the padded keyword is trimmed to "天气", and the repeat of "天气" moves it
        // to the front instead of adding a second entry, so the saved array is ["天气","火锅"].
        WebSearch.searchKeywordBySuggestions(app, " 天气 ");
        WebSearch.searchKeywordBySuggestions(app, "火锅");
        WebSearch.searchKeywordBySuggestions(app, "天气");

        // getNextStartedActivity hands out starts oldest first, so the first intent holds the
        // trimmed keyword and the second holds "火锅".
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, started.getAction());
        assertEquals("天气", started.getStringExtra(SearchManager.QUERY));
        assertEquals("火锅", shadowOf(app).getNextStartedActivity().getStringExtra(SearchManager.QUERY));
        assertTrue(WebSearch.isSearchBoxShowing());
        WebSearch.hideWindow();
        assertFalse(WebSearch.isSearchBoxShowing());

        WebSearch.saveSearchKeywordHistory();
        File file = new File(AppPaths.getRootPath() + WebSearch.HISTORY_FILE);
        JSONArray saved = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(2, saved.length());
        assertEquals("天气", saved.getString(0));
        assertEquals("火锅", saved.getString(1));
    }

    @Test
    public void aRestoredHistoryFileIsReadAndABrokenOneGivesNone() throws Exception {
        File file = new File(AppPaths.getRootPath() + WebSearch.HISTORY_FILE);
        // The root directory may not exist yet, and FileOutputStream does not create it.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("[\"a\",\"b\",\"a\"]".getBytes(StandardCharsets.UTF_8));
        }
        // The loaded ["a","b","a"] plus the new "c" saves as ["c","a","b"]: newest first, with the
        // duplicate "a" kept once.
        WebSearch.loadSearchKeywordHistory();
        WebSearch.searchKeywordBySuggestions(app, "c");
        WebSearch.saveSearchKeywordHistory();
        assertEquals("[\"c\",\"a\",\"b\"]", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not json".getBytes(StandardCharsets.UTF_8));
        }
        // A file that is not JSON loads as an empty history, so after "d" only ["d"] is saved.
        WebSearch.loadSearchKeywordHistory();
        WebSearch.searchKeywordBySuggestions(app, "d");
        WebSearch.saveSearchKeywordHistory();
        assertEquals("[\"d\"]", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
