package com.ralberen.keyboard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.bean.CustomWord;
import com.ralberen.keyboard.util.ContentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's custom words (phrases the keyboard offers in its menu), kept in the database
 * {@value #DB_NAME} (the file the backup saves and restores; {@link #reload} after a restore).
 * Each word has its kind ({@link ContentUtil#getType}); at most {@link #MAX_WORDS} words, no twins.
 * The keyboard shows them on one page.
 */
public class CustomWordManager {

    public static final String DB_NAME = "chocolateimecustomworddb";
    static final String TABLE = "custom_word";
    public static final int MAX_WORDS = 100;

    private static CustomWordManager instance;

    private Helper helper;
    private final List<CustomWord> words = new ArrayList<>();

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT NOT NULL, type INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public static synchronized CustomWordManager getInstance() {
        if (instance == null) {
            instance = new CustomWordManager();
            instance.reload();
        }
        return instance;
    }

    /** Opens the database again and reads every word (after the file was replaced by a restore). */
    public synchronized void reload() {
        if (helper != null) {
            helper.close();
        }
        helper = new Helper(ContextUtils.getContext());
        words.clear();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            helper.onCreate(db);
            cursor = db.query(TABLE, new String[]{"id", "content", "type"}, null, null, null, null, "id");
            while (cursor.moveToNext()) {
                words.add(new CustomWord(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
            }
        } catch (Exception e) {
            words.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Adds a word; false when it is empty, already there or the list is full. */
    public synchronized boolean addWord(CustomWord word) {
        if (word == null || TextUtils.isEmpty(word.getContent()) || contains(word.getContent())
                || words.size() >= MAX_WORDS) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("content", word.getContent());
        values.put("type", word.getType());
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            return false;
        }
        words.add(new CustomWord((int) id, word.getContent(), word.getType()));
        return true;
    }

    /** Changes a word's text (and kind); false when the new text is already another word. */
    public synchronized boolean updateWord(CustomWord word, String content) {
        if (word == null || TextUtils.isEmpty(content)) {
            return false;
        }
        if (content.equals(word.getContent())) {
            return true;
        }
        if (contains(content)) {
            return false;
        }
        int type = ContentUtil.getType(content);
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("type", type);
        helper.getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(word.getId())});
        for (CustomWord w : words) {
            if (w.getId() == word.getId()) {
                w.setContent(content);
                w.setType(type);
            }
        }
        word.setContent(content);
        word.setType(type);
        return true;
    }

    public synchronized void removeWord(String content) {
        if (content == null) {
            return;
        }
        helper.getWritableDatabase().delete(TABLE, "content = ?", new String[]{content});
        for (int i = words.size() - 1; i >= 0; i--) {
            if (content.equals(words.get(i).getContent())) {
                words.remove(i);
            }
        }
    }

    public synchronized boolean contains(String content) {
        for (CustomWord w : words) {
            if (w.getContent() != null && w.getContent().equals(content)) {
                return true;
            }
        }
        return false;
    }

    /** Every word, oldest first. */
    public synchronized List<CustomWord> getAllWords() {
        return new ArrayList<>(words);
    }

    /** The texts of every word (the menu's common page). */
    public synchronized List<String> getCommonWords() {
        List<String> list = new ArrayList<>();
        for (CustomWord w : words) {
            list.add(w.getContent());
        }
        return list;
    }

    /** The texts of one kind: menu page 1 the Chinese words, page 2 the English ones. */
    public synchronized List<String> getWords(int menuType) {
        int type = menuType == 2 ? ContentUtil.TYPE_ENGLISH : ContentUtil.TYPE_CHINESE;
        List<String> list = new ArrayList<>();
        for (CustomWord w : words) {
            if (w.getType() == type) {
                list.add(w.getContent());
            }
        }
        return list;
    }

    public synchronized int getCount() {
        return words.size();
    }

    public int getWordCount() {
        return getCount();
    }

    public int getMaxCount() {
        return MAX_WORDS;
    }

    public int getMaxWordCount() {
        return MAX_WORDS;
    }

    /** The words show on a single page. */
    public int getCurrentPage() {
        return 1;
    }

    public int getPageCount() {
        return 1;
    }
}
