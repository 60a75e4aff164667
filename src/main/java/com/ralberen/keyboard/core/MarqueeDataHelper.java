package com.ralberen.keyboard.core;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyralin.llibrary.utils.ContextUtils;
import com.cyralin.llibrary.utils.cache.CacheHelper;
import com.ralberen.biz.utils.ParamsHelper;
import com.ralberen.keyboard.emoji.bean.EmojiBean;
import com.ralberen.keyboard.emoji.bean.EmojiCategoryBean;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Data of the marquee (LED text) screens: the saved settings (one preference a key, see
 * MarqueeConstants' CONFIG_ keys), the split screen's lines, the fonts and video backgrounds
 * downloaded under the app's "marquee" files (a finished font download is recorded in
 * FontCacheLookup), the emoji list (the server's emoji packs) and the server's text check.
 */
public class MarqueeDataHelper {

    /** Told whether a text passed the server's check. */
    public interface CheckInputLegalCallback {
        void callback(boolean legal, String input);
    }

    /** Gets a loaded list. */
    public interface DataCallback<T> {
        void onDataLoaded(ArrayList<T> data);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MarqueeConfig config;

    private static Context context() {
        return ContextUtils.context();
    }

    /** Reads the saved settings into the config. */
    public void loadConfig() {
        MarqueeConfig loaded = new MarqueeConfig();
        loaded.setContent(CacheHelper.getString(context(), MarqueeConstants.CONFIG_CONTENT, ""));
        loaded.setSpeed(parseInt(CacheHelper.getString(context(), MarqueeConstants.CONFIG_SPEED_SUFFIX, ""),
                MarqueeConstants.DEFAULT_SPEED));
        loaded.setDirection(CacheHelper.getString(context(), MarqueeConstants.CONFIG_DIRECTION_SUFFIX,
                MarqueeConstants.DIRECTION_DEFAULT));
        loaded.setFontColorIndex(parseInt(CacheHelper.getString(context(), MarqueeConstants.CONFIG_FONT_COLOR_INDEX_SUFFIX,
                MarqueeConstants.FONT_COLOR_DEFAULT_INDEX), 1));
        loaded.setBgIndex(CacheHelper.getString(context(), MarqueeConstants.CONFIG_BG_INDEX_SUFFIX,
                MarqueeConstants.BG_INDEX_DEFAULT));
        String size = CacheHelper.getString(context(), MarqueeConstants.CONFIG_FONT_SIZE_SUFFIX, "");
        float textSize = MarqueeConstants.FONT_SIZE_DEFAULT;
        try {
            if (!TextUtils.isEmpty(size)) {
                textSize = Float.parseFloat(size);
            }
        } catch (NumberFormatException ignored) {
        }
        loaded.setTextSize(textSize);
        loaded.setFontFace(CacheHelper.getString(context(), MarqueeConstants.CONFIG_FONT_FACE_SUFFIX, ""));
        config = loaded;
    }

    /** The settings, read on first use. */
    public MarqueeConfig getConfig() {
        if (config == null) {
            loadConfig();
        }
        return config;
    }

    /**
     * The split screen's page delay in ms, under its own key: the rolling screen's "speed" is
     * pixels a tick (66 by default), a page every 66 ms that no one could read.
     */
    public int getSplitSpeed() {
        return parseInt(CacheHelper.getString(context(), MarqueeConstants.SPLIT_SPEED, ""), MarqueeConstants.DEFAULT_SPLIT_SPEED);
    }

    /** Saves one setting under its key. */
    public void saveConfig(String key, String value) {
        CacheHelper.putString(context(), key, value);
    }

    /** The split screen's saved lines: keys "0" to "4". */
    public JSONObject loadLines() {
        String saved = CacheHelper.getString(context(), MarqueeConstants.SPLIT_CONTENT, "");
        if (TextUtils.isEmpty(saved)) {
            return null;
        }
        try {
            return new JSONObject(saved);
        } catch (Exception e) {
            return null;
        }
    }

    public void saveLines(String lines) {
        CacheHelper.putString(context(), MarqueeConstants.SPLIT_CONTENT, lines);
    }

    /** Whether the split screen's line id was unlocked (the unlock list holds ids joined by ','). */
    public boolean isUnlocked(String id) {
        String list = CacheHelper.getString(context(), MarqueeConstants.SPLIT_UNLOCK, "");
        if (TextUtils.isEmpty(list)) {
            return false;
        }
        for (String item : list.split(",")) {
            if (item.equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static File dir(String name) {
        return context().getExternalFilesDir("marquee/" + name);
    }

    /** The downloaded font of this name, or null when there is none. */
    public Typeface getTypeface(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File fontDir = dir("font");
        if (fontDir == null) {
            return null;
        }
        File font = new File(fontDir, name);
        if (!font.exists()) {
            font = new File(fontDir, name + ".ttf");
        }
        if (!font.exists()) {
            return null;
        }
        try {
            return Typeface.createFromFile(font);
        } catch (Exception e) {
            return null;
        }
    }

    /** Downloads a font into the marquee font folder (unpacking a zip with unzip). */
    public boolean download(final String url, boolean unzip, final DownloadManager.DownloadCallback callback) {
        File fontDir = dir("font");
        if (fontDir == null) {
            return false;
        }
        return DownloadManager.getInstance().download(url, fontDir.getAbsolutePath(), unzip,
                new DownloadManager.DownloadCallback() {
                    @Override
                    public void onStart() {
                        if (callback != null) callback.onStart();
                    }

                    @Override
                    public void onProgress(float progress, long total) {
                        if (callback != null) callback.onProgress(progress, total);
                    }

                    @Override
                    public void onSuccess(String path) {
                        FontCacheLookup.record(url, path);
                        if (callback != null) callback.onSuccess(path);
                    }

                    @Override
                    public void onFailed(String path) {
                        if (callback != null) callback.onFailed(path);
                    }
                });
    }

    /** Whether a video of this file name lies in the marquee video folder. */
    public boolean isValidVideo(String name) {
        File videoDir = dir("video");
        return videoDir != null && !TextUtils.isEmpty(name) && new File(videoDir, name).isFile();
    }

    /** The video backgrounds in the marquee video folder. */
    public void loadVideos(DataCallback<VideoItem> callback) {
        ArrayList<VideoItem> videos = new ArrayList<>();
        File videoDir = dir("video");
        File[] files = videoDir == null ? null : videoDir.listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    videos.add(new VideoItem(file.getName(), file.getAbsolutePath()));
                }
            }
        }
        callback.onDataLoaded(videos);
    }

    /**
     * The marquee emoji list of a type ("img"): the server's emoji packs, each once, as a title
     * row with the pack's name followed by the pack's pictures. The callback runs on the main
     * thread.
     */
    public void loadData(String type, final DataCallback<MarqueeEmojiBean> callback) {
        HttpManager.request(ApiUrls.EMOJI_CATEGORY, new HashMap<String, String>(), new HttpCallback<List<EmojiCategoryBean>>() {
            @Override
            public void onSuccess(List<EmojiCategoryBean> categories) {
                ArrayList<MarqueeEmojiBean> list = new ArrayList<>();
                HashSet<String> packs = new HashSet<>();
                for (EmojiCategoryBean category : categories) {
                    for (EmojiCategoryBean.ThemeBean pack : category.theme) {
                        if (pack.emojis == null || pack.emojis.isEmpty() || !packs.add(pack.id)) {
                            continue;
                        }
                        list.add(emojiItem(MarqueeConstants.Companion.getEMOJI_TITLE_TYPE(), pack.theme_name, null));
                        for (EmojiBean emoji : pack.emojis) {
                            list.add(emojiItem(MarqueeConstants.Companion.getEMOJI_CONTENT_TYPE(), emoji.image, emoji.url));
                        }
                    }
                }
                callback.onDataLoaded(list);
            }
        });
    }

    private static MarqueeEmojiBean emojiItem(int type, String content, String url) {
        MarqueeEmojiBean item = new MarqueeEmojiBean();
        item.setType(type);
        item.setContent(content);
        item.setUrl(url);
        return item;
    }

    /**
     * Asks the server whether the text may be shown: legal only when the answer's "code" and
     * "type" are both "0"; no answer counts as not legal. The callback runs on the main thread.
     */
    public void checkInputLegal(final String input, final CheckInputLegalCallback callback) {
        ApiService apiService = ApiClient.createServiceWithTimeout(ApiService.class, 1000L, 2000L);
        HashMap<String, String> params = ParamsHelper.getCommonParams();
        params.put("input", input);
        ApiClient.subscribeOnIo(apiService.postWithParams(ApiUrls.CHECK_LEGAL_URL, params),
                new ApiClient.ResultCallback<ResponseBody>() {
                    @Override
                    public void response(ResponseBody body) {
                        boolean legal = false;
                        try {
                            if (body != null) {
                                JSONObject obj = new JSONObject(body.string());
                                legal = "0".equals(obj.optString("code", ""))
                                        && "0".equals(obj.optString("type", ""));
                            }
                        } catch (Exception ignored) {
                        }
                        answer(callback, legal, input);
                    }

                    @Override
                    public void errCode(String msg) {
                        answer(callback, false, input);
                    }
                });
    }

    private void answer(final CheckInputLegalCallback callback, final boolean legal, final String input) {
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> callback.callback(legal, input));
    }

    private static int parseInt(String value, int defValue) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defValue;
        }
    }
}
