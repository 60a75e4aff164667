package com.ralberen.keyboard.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.R;

/**
 * <Pre>
 * 候选栏设置: the candidate bar's settings and the search box that takes the keyboard's text.
 * </Pre>
 * The service hands over its candidate bar and top container; the phrase page hands over its
 * search box while it shows. While that box has the focus, typed characters, picked candidates
 * and deletions go into it instead of the editor (the service asks {@link #interceptKeyChar},
 * {@link #isBlocked}, {@link #isBlockedWord}, {@link #isFilteredWord}, {@link #isSpaceDisabled}).
 * The settings are SettingsStore's keys in the default preferences.
 */
public class CandidateSettings {
    /** SettingsStore.KEY_SHOW_SUGGESTIONS and its default. */
    private static final String KEY_SHOW_SUGGESTIONS = "show_suggestions";
    /** SettingsStore.KEY_CLOUD_INPUT: 0 cloud words inline in the bar, 1 in a window above it, 2 off. */
    private static final String KEY_CLOUD_INPUT = "cloud_input";
    private static final int CLOUD_INLINE = 0;
    private static final int CLOUD_WINDOW = 1;
    private static final int CLOUD_OFF = 2;
    /** SettingsStore.KEY_WIDTHRIGHTOFFSET: the width of the bar's right button region, 0 unset. */
    private static final String KEY_RIGHT_WIDTH = "widthrightoffset";

    private static final CandidateSettings instance = new CandidateSettings();

    /** The listener that KeyboardState.canShow takes (callers pass none). */
    public interface Listener {
    }

    private View candidateView;
    private View topContainer;
    private View searchView;
    private EditorInfo inputInfo;

    public static CandidateSettings getInstance() {
        return instance;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(ContextUtils.getContext());
    }

    /** Whether the bar shows suggestions (the "show suggestions" setting, on by default). */
    public static boolean isEnabled() {
        return prefs().getBoolean(KEY_SHOW_SUGGESTIONS, true);
    }

    /** The right button region's width set by the user, or 0 for the bar's own width. */
    public static int getRightWidth() {
        return prefs().getInt(KEY_RIGHT_WIDTH, 0);
    }

    public boolean isSuggestionEnabled() {
        return isEnabled();
    }

    public boolean isCloudEnabled() {
        return prefs().getInt(KEY_CLOUD_INPUT, CLOUD_WINDOW) != CLOUD_OFF;
    }

    public boolean isCloudInlineMode() {
        return prefs().getInt(KEY_CLOUD_INPUT, CLOUD_WINDOW) == CLOUD_INLINE;
    }

    public void setCandidateView(View candidateView) {
        this.candidateView = candidateView;
    }

    public void setTopContainer(View topContainer) {
        this.topContainer = topContainer;
    }

    /** The phrase page's search box while it shows, null when it closes. */
    public void setSearchView(View searchView) {
        this.searchView = searchView;
    }

    public void setInputInfo(EditorInfo inputInfo) {
        this.inputInfo = inputInfo;
    }

    /** A new input view starts: the bar shows again. */
    public void onInputViewStarted() {
        if (candidateView != null) {
            candidateView.setVisibility(View.VISIBLE);
        }
    }

    /** The keyboard window hides: the search box gives up the focus. */
    public void onWindowHidden() {
        EditText input = openSearchInput();
        if (input != null) {
            input.clearFocus();
        }
        inputInfo = null;
    }

    /** The bar's height (the top container's). */
    public int getBarHeight() {
        return topContainer == null ? 0 : topContainer.getHeight();
    }

    /** The top container's padding above the bar. */
    public int getBarOffset() {
        return topContainer == null ? 0 : topContainer.getPaddingTop();
    }

    /** The top container's padding above and below the bar. */
    public int getPaddingHeight() {
        return topContainer == null ? 0 : topContainer.getPaddingTop() + topContainer.getPaddingBottom();
    }

    /** The height that the open search box adds over the keyboard, else 0. */
    public int getExtraHeight() {
        return openSearchInput() == null ? 0 : searchView.getHeight();
    }

    /** Whether the text holds only punctuation (and is not empty). */
    public boolean isPunctuation(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            int type = Character.getType(text.charAt(i));
            if (type != Character.CONNECTOR_PUNCTUATION && type != Character.DASH_PUNCTUATION
                    && type != Character.START_PUNCTUATION && type != Character.END_PUNCTUATION
                    && type != Character.INITIAL_QUOTE_PUNCTUATION && type != Character.FINAL_QUOTE_PUNCTUATION
                    && type != Character.OTHER_PUNCTUATION) {
                return false;
            }
        }
        return true;
    }

    /** A typed character goes into the open search box: true when it took it. */
    public boolean interceptKeyChar(String value) {
        return addToSearch(value);
    }

    /** A clicked text goes into the open search box: true when it took it. */
    public boolean isBlocked(String text) {
        return addToSearch(text);
    }

    /** A committed word goes into the open search box: true when it took it. */
    public boolean isBlockedWord(String text) {
        return addToSearch(text);
    }

    /** A picked candidate goes into the open search box: true when it took it. */
    public boolean isFilteredWord(String text) {
        return addToSearch(text);
    }

    /** A deletion goes to the open search box (one character): true when it took it. */
    public boolean isSpaceDisabled() {
        EditText input = openSearchInput();
        if (input == null) {
            return false;
        }
        Editable editable = input.getText();
        int end = input.getSelectionEnd();
        if (end < 0) {
            end = editable.length();
        }
        int start = input.getSelectionStart();
        if (start >= 0 && start < end) {
            editable.delete(start, end);
        } else if (end > 0) {
            editable.delete(end - 1, end);
        }
        return true;
    }

    private boolean addToSearch(String text) {
        EditText input = openSearchInput();
        if (input == null || text == null) {
            return false;
        }
        Editable editable = input.getText();
        int start = Math.max(input.getSelectionStart(), 0);
        int end = Math.max(input.getSelectionEnd(), 0);
        editable.replace(Math.min(start, end), Math.max(start, end), text);
        return true;
    }

    /** The search box's input while it is shown and focused, else null. */
    private EditText openSearchInput() {
        if (searchView == null || !searchView.isShown()) {
            return null;
        }
        View input = searchView.findViewById(R.id.edit_phrase_search_input);
        if (input instanceof EditText && input.isFocused()) {
            return (EditText) input;
        }
        return null;
    }

    /** The bar draws its candidates again. */
    public void refreshCandidates() {
        if (candidateView != null) {
            candidateView.requestLayout();
            candidateView.invalidate();
        }
    }

    /** The theme changed: the bar and its container draw again. */
    public void refreshTheme() {
        if (topContainer != null) {
            topContainer.invalidate();
        }
        refreshCandidates();
    }
}
