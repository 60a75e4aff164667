package com.ralberen.keyboard.core;

import com.cyralin.llibrary.utils.ContextUtils;
import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralberen.biz.bean.GameCommonBean;
import com.ralberen.keyboard.MiYuIMEService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The game keyboard's quick phrases, one list per game (its package name), kept as JSON in the
 * process-safe preferences so that the keyboard and the add-word screen share them.
 */
public class PhraseRepository {

    private static final String KEY_PREFIX = "Main_game_phrases_";

    private static final PhraseRepository instance = new PhraseRepository();

    private final Gson gson = new Gson();
    /** Phrases read so far, by package; dropped by clear() and reset(). */
    private final Map<String, List<GameCommonBean.PhrasesBean>> cache =
            new HashMap<String, List<GameCommonBean.PhrasesBean>>();

    public interface LoadCallback {
        void onLoaded(List<GameCommonBean.PhrasesBean> phrases);
    }

    public static PhraseRepository getInstance() {
        return instance;
    }

    /**
     * Reads the phrases of the app being typed into; the callback, when given, gets them.
     */
    public void load(LoadCallback callback) {
        List<GameCommonBean.PhrasesBean> phrases = getPhrases(currentPackage());
        if (callback != null) {
            callback.onLoaded(phrases);
        }
    }

    public synchronized List<GameCommonBean.PhrasesBean> getPhrases(String packageName) {
        if (packageName == null) {
            return null;
        }
        List<GameCommonBean.PhrasesBean> phrases = cache.get(packageName);
        if (phrases == null) {
            String json = CacheHelper.getProcessString(ContextUtils.getContext(), KEY_PREFIX + packageName, "");
            if (json != null && json.length() > 0) {
                phrases = gson.fromJson(json, new TypeToken<List<GameCommonBean.PhrasesBean>>() {
                }.getType());
            }
            if (phrases == null) {
                phrases = new ArrayList<GameCommonBean.PhrasesBean>();
            }
            cache.put(packageName, phrases);
        }
        return phrases;
    }

    /** Adds a phrase for the app being typed into and stores it. */
    public void addPhrase(GameCommonBean.PhrasesBean phrase) {
        addPhrase(currentPackage(), phrase);
    }

    public synchronized void addPhrase(String packageName, GameCommonBean.PhrasesBean phrase) {
        List<GameCommonBean.PhrasesBean> phrases = getPhrases(packageName);
        if (phrases == null || phrase == null) {
            return;
        }
        phrases.add(phrase);
        store(packageName);
    }

    /** Removes every phrase of the package whose text is the given one, and stores the rest. */
    public synchronized void removePhrase(String packageName, String text) {
        List<GameCommonBean.PhrasesBean> phrases = getPhrases(packageName);
        if (phrases == null) {
            return;
        }
        Iterator<GameCommonBean.PhrasesBean> it = phrases.iterator();
        while (it.hasNext()) {
            String log = it.next().getLog();
            if (log == null ? text == null : log.equals(text)) {
                it.remove();
            }
        }
        store(packageName);
    }

    /** Stores every list read so far, with the edits made to its phrases in place. */
    public synchronized void save() {
        for (String packageName : cache.keySet()) {
            store(packageName);
        }
    }

    /** Frees the phrases read so far; the next read takes them from the stored lists. */
    public synchronized void clear() {
        cache.clear();
    }

    /** Drops the phrases read so far, so that phrases stored elsewhere are read again. */
    public void reset() {
        clear();
    }

    /** Whether the app being typed into takes the game keyboard: any app, once its package is known (phrases are kept by package). */
    public boolean isLanguageSupported(String packageName) {
        return packageName != null && packageName.length() > 0;
    }

    private void store(String packageName) {
        List<GameCommonBean.PhrasesBean> phrases = cache.get(packageName);
        if (phrases != null) {
            CacheHelper.putProcessString(ContextUtils.getContext(), KEY_PREFIX + packageName, gson.toJson(phrases));
        }
    }

    private static String currentPackage() {
        MiYuIMEService service = MiYuIMEService.getInstance();
        return service != null ? service.getCurrentPackageName() : null;
    }
}
