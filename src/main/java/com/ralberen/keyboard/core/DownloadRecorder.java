package com.ralberen.keyboard.core;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * <Pre>
 * 下载记录: the urls being downloaded now.
 * </Pre>
 */
public class DownloadRecorder {
    /** Part of the url of the words-engine data file. */
    public static final String WORDS_ENGINE_URL_KEY = "py_gbk_level1_96k_digit";

    private static final DownloadRecorder instance = new DownloadRecorder();

    private final Set<String> urls = Collections.synchronizedSet(new HashSet<String>());

    public static DownloadRecorder getInstance() {
        return instance;
    }

    public void add(String url) {
        urls.add(url);
    }

    public void remove(String url) {
        urls.remove(url);
    }

    public void clear() {
        urls.clear();
    }
}
