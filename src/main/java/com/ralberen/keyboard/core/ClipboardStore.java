/*
 * Keeps a clipboard history in the SQLite table t_clipboard_content through one shared
 * ClipboardStore. Text is turned into bytes, passed through EncryptManager.nativeShuttle and
 * stored as a blob with an 'other' string and a time. Reads pass the blob through nativeShuttle
 * again before making a String. After the constructor, each method takes the database from the
 * shared DatabaseHolder and calls release in a finally block. Those methods catch and print
 * errors, so callers get empty results or false instead of exceptions.
 */
package com.ralberen.keyboard.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyralin.llibrary.manager.EncryptManager;
import com.cyralin.llibrary.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 剪切板数据存储
 * 使用统一的 DatabaseHolder 管理器来访问数据库
 */
public class ClipboardStore {

    /**
     * Kept as a String because it is passed straight to query as the LIMIT clause; trimToLimit
     * parses it for its threshold of 15 × 100 = 1500 rows.
     */
    private static final String PAGE_SIZE = "15";

    private static final String COLUMN_ID = "f_id";
    private static final String COLUMN_CONTENT = "f_content";
    private static final String COLUMN_TIME = "f_time";
    private static final String COLUMN_OTHER = "f_other";

    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS t_clipboard_content(" +
                    COLUMN_ID + "  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    COLUMN_CONTENT + " BLOB," +
                    COLUMN_OTHER + " text," +
                    COLUMN_TIME + " integer)";

    private static final String TABLE_NAME = "t_clipboard_content";

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * store.
     */
    private static volatile ClipboardStore instance = null;
    private DatabaseHolder dbHolder;

    private ClipboardStore() {
        dbHolder = DatabaseHolder.get(ContextUtils.getContext());
        // The table is made on first use; CREATE TABLE IF NOT EXISTS leaves an existing one.
        dbHolder.getDatabase().execSQL(CREATE_TABLE_SQL);
        dbHolder.release();
    }

    public static ClipboardStore getInstance() {
        if (instance == null) {
            synchronized (ClipboardStore.class) {
                if (instance == null) {
                    instance = new ClipboardStore();
                }
            }
        }
        return instance;
    }

    /**
     * 插入剪切板内容
     */
    public synchronized void insert(String content, String other, long time) {
        try {
            // getBytes here and new String in the read methods both use the platform default
            // charset, so the round trip matches. A null content throws here, is caught, and
            // nothing is stored.
            byte[] data = EncryptManager.nativeShuttle(content.getBytes());
            SQLiteDatabase db = dbHolder.getDatabase();
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_CONTENT, data);
            cv.put(COLUMN_OTHER, other);
            cv.put(COLUMN_TIME, time);
            // A null or read-only database skips the write without notice; the holder is still
            // released in finally.
            if (db != null && !db.isReadOnly())
                db.insert(TABLE_NAME, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHolder != null) dbHolder.release();
        }
    }

    /**
     * 获取剪切板列表
     */
    public List<ClipboardItem> getItems() {
        List<ClipboardItem> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHolder.getDatabase();
            // Distinct rows, newest id first, with at most PAGE_SIZE (15) rows. Only id and
            // content are copied into items; f_time and f_other are not read.
            cursor = db.query(true, TABLE_NAME, null, null, null, null, null,
                    COLUMN_ID + " desc", PAGE_SIZE);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_CONTENT));
                    byte[] decrypted = EncryptManager.nativeShuttle(blob);
                    ClipboardItem item = new ClipboardItem();
                    item.setContent(new String(decrypted));
                    item.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Items read before the error are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (dbHolder != null) dbHolder.release();
        }
        return list;
    }

    /**
     * 获取最新剪切板内容
     */
    public String getLatest() {
        Cursor cursor = null;
        // Stays empty when the table has no rows or the read fails.
        String content = "";
        try {
            SQLiteDatabase db = dbHolder.getDatabase();
            cursor = db.query(true, TABLE_NAME, new String[]{COLUMN_CONTENT}, null, null, null, null,
                    COLUMN_ID + " desc", "1");
            if (cursor != null && cursor.moveToFirst()) {
                byte[] blob = cursor.getBlob(cursor.getColumnIndex(COLUMN_CONTENT));
                byte[] decrypted = EncryptManager.nativeShuttle(blob);
                content = new String(decrypted);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            if (dbHolder != null) dbHolder.release();
        }
        return content;
    }

    /**
     * 范围删除
     */
    public synchronized void deleteRange(int fromId, int toId) {
        try {
            // Both bounds are inclusive; when fromId is greater than toId nothing matches.
            String sql = "delete from " + TABLE_NAME + " where f_id >= " + fromId + " and f_id <= " + toId;
            dbHolder.getDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHolder != null) dbHolder.release();
        }
    }

    /**
     * 单个删除
     */
    public synchronized void deleteById(int id) {
        try {
            String sql = "delete from " + TABLE_NAME + " where f_id = " + id;
            dbHolder.getDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHolder != null) dbHolder.release();
        }
    }

    /**
     * 清空全部
     */
    public synchronized boolean clearAll() {
        try {
            String sql = "delete from " + TABLE_NAME;
            dbHolder.getDatabase().execSQL(sql);
            // The finally release runs before the caller receives true.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dbHolder != null) dbHolder.release();
        }
        // Returns false when the delete failed.
        return false;
    }

    /**
     * 数量超限裁剪
     */
    public synchronized void trimToLimit() {
        Cursor countCursor = null;
        Cursor idCursor = null;
        try {
            SQLiteDatabase db = dbHolder.getDatabase();
            countCursor = db.rawQuery("select count(*) from " + TABLE_NAME, null);
            // Ascending by id with LIMIT 15, so the first row holds the smallest id still stored.
            idCursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_ID, PAGE_SIZE);
            if (countCursor != null && countCursor.moveToFirst()) {
                int total = (int) countCursor.getLong(0);
                if (total > Integer.parseInt(PAGE_SIZE) * 100) {
                    if (idCursor != null && idCursor.moveToFirst()) {
                        int startId = idCursor.getInt(idCursor.getColumnIndex(COLUMN_ID));
                        // Example: 1600 rows with smallest id 1 gives 1600 / 3 = 533, so ids 1 to
                        // 534 are deleted; gaps in the ids mean fewer rows go. deleteRange is
                        // synchronized on this same store, so the nested call re-enters the
                        // monitor this thread already holds.
                        deleteRange(startId, startId + total / 3);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (countCursor != null) countCursor.close();
            if (idCursor != null) idCursor.close();
            if (dbHolder != null) dbHolder.release();
        }
    }

    /**
     * One row as built by getItems: the text from nativeShuttle and its f_id, the value deleteById
     * and deleteRange take.
     */
    public static class ClipboardItem {
        private String content;
        private int id;

        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
    }
}
