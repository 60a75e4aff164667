package com.ralberen.keyboard.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.ralberen.keyboard.latinime.SuggestionWordProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <Pre>
 * 云联想: the cloud pinyin candidates of the composing text.
 * </Pre>
 * A query asks the server (ApiUrls.CLOUD_PINYIN) for the words of the typed pinyin and answers
 * its {@link ComposingHelper} on the main thread with request id 0 (an empty list when the server
 * fails); a query cancelled or overtaken by another is not answered. Words the user deleted from
 * the cloud candidates are left out of later answers; the category of the last answer is the
 * current tag.
 */
public class GifCacheManager {
    private static final GifCacheManager instance = new GifCacheManager();

    /** The answer of the delete dialog. */
    public interface Callback {
        /** The word was deleted. */
        void onResult(String text);

        void onCancel();
    }

    /** Counts the queries and cancels: only the answer to the latest query is delivered. */
    private int generation;
    private final Set<String> deletedWords = new HashSet<>();
    private String currentTag;

    public static GifCacheManager getInstance() {
        return instance;
    }

    /** Queries the cloud words of the candidate (its pinyin code); the answer goes to callback. */
    public void loadSuggestions(Context context, String candidate, String pinyinCode, final ComposingHelper callback) {
        cancelQuery();
        if (callback == null) {
            return;
        }
        final int asked = generation;
        Map<String, String> params = new HashMap<>();
        params.put("pinyin", TextUtils.isEmpty(pinyinCode) ? candidate : pinyinCode);
        HttpManager.request(ApiUrls.CLOUD_PINYIN, params, new HttpCallback<List<SuggestionWordProperty>>() {
            @Override
            public void onSuccess(List<SuggestionWordProperty> result) {
                if (asked == generation) {
                    deliver(callback, result != null ? result : new ArrayList<SuggestionWordProperty>());
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                if (asked == generation) {
                    deliver(callback, new ArrayList<SuggestionWordProperty>());
                }
            }
        });
    }

    private void deliver(ComposingHelper callback, List<SuggestionWordProperty> words) {
        List<SuggestionWordProperty> kept = new ArrayList<>();
        for (SuggestionWordProperty word : words) {
            if (word != null && !deletedWords.contains(word.word)) {
                kept.add(word);
            }
        }
        currentTag = kept.isEmpty() ? null : kept.get(0).category;
        callback.onSuggestionsLoaded(0, kept);
    }

    /** Drops the answer of a query still on its way. */
    public void cancelQuery() {
        generation++;
    }

    public void cancelRequests() {
        cancelQuery();
    }

    /** The category of the last cloud answer, or null. */
    public String getCurrentTag() {
        return currentTag;
    }

    /** Forgets the pending query and the current tag. */
    public void clear() {
        cancelQuery();
        currentTag = null;
    }

    /**
     * Asks over the keyboard window (its token) whether to delete the cloud word; a deleted word
     * no longer comes back from the cloud and the callback hears it.
     */
    public void deleteSuggestion(final SuggestionWordProperty word, IBinder token, final Callback callback) {
        Context context = com.cyralin.llibrary.utils.ContextUtils.getContext();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(word.word)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        deletedWords.add(word.word);
                        callback.onResult(word.word);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onCancel();
                    }
                })
                .create();
        Window window = dialog.getWindow();
        if (window != null && token != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.token = token;
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(params);
        }
        dialog.show();
    }
}
