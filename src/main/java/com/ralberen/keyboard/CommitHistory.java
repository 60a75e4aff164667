package com.ralberen.keyboard;

import android.text.TextUtils;

import java.util.LinkedList;

/**
 * The texts the keyboard committed lately, newest first (the candidate bar offers its revoke row
 * while there are any).
 */
public class CommitHistory {

    /** The texts kept. */
    private static final int MAX_COUNT = 20;

    private static CommitHistory instance;

    private final LinkedList<String> words = new LinkedList<String>();

    public static synchronized CommitHistory getInstance() {
        if (instance == null) {
            instance = new CommitHistory();
        }
        return instance;
    }

    /** The composition {@code text} was committed. */
    public static void record(CharSequence text) {
        if (text != null) {
            getInstance().addWord(text.toString());
        }
    }

    public synchronized void addWord(String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        words.addFirst(word);
        while (words.size() > MAX_COUNT) {
            words.removeLast();
        }
    }

    public synchronized int getCount() {
        return words.size();
    }
}
