/*
 * Holds keyboard offset and drag-range values in one eagerly created instance whose methods all
 * synchronize on it. Each range is an int pair written in place by put and handed out as a fresh
 * copy by get, so callers cannot change the cached pair. Only the height offset is also written to
 * disk, under a key chosen by the orientation flag, so setPortState must run before
 * saveToTalOffset for the value to land under the right key.
 */
package com.cyralin.llibrary.utils.cache;

import android.content.Context;

import com.cyralin.llibrary.utils.ContextHolder;

/**
 * 键盘偏移与拖动范围的缓存（高度偏移另存于 "offset" 文件）：当前是否竖屏，以及键盘布局时算出的各组边界
 * （每组两个值，取出时为 {第一个, 第二个}，未保存过为 {0, 0}）。
 */
public class OffsetCacheUtils {

    private static final OffsetCacheUtils INSTANCE = new OffsetCacheUtils();

    /**
     * Portrait until setPortState says otherwise; it picks the key that saveToTalOffset writes.
     */
    private boolean port = true;
    /**
     * These three offsets live only in memory and start at 0 again when the process restarts.
     */
    private int totalOffset;
    private int totalWidthOffset;
    private int totalWidthRightOffset;
    private final int[] heightX = new int[2];
    private final int[] heightY = new int[2];
    private final int[] leftWidthX = new int[2];
    private final int[] leftWidthY = new int[2];
    private final int[] rightWidthX = new int[2];
    private final int[] rightWidthY = new int[2];
    private final int[] diagonalLeftX = new int[2];
    private final int[] diagonalRightX = new int[2];
    private final int[] diagonalY = new int[2];

    public static OffsetCacheUtils getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isPort() {
        return port;
    }

    public synchronized void setPortState(boolean port) {
        this.port = port;
    }

    /** The keyboard's height offset, kept in the "offset" file that KeyboardOffsetUtil.getClampedOffset reads. */
    public synchronized void saveToTalOffset(int offset) {
        totalOffset = offset;
        // Portrait writes the "offset" key and landscape the "landscape_offset" key in the
        // "offset" file; apply makes the disk write asynchronous, while the field above is set at
        // once.
        ContextHolder.getAppContext().getSharedPreferences("offset", Context.MODE_PRIVATE).edit()
                .putInt(port ? "offset" : "landscape_offset", offset).apply();
    }

    public synchronized void saveTotalWidthOffset(int offset) {
        totalWidthOffset = offset;
    }

    public synchronized void saveTotalWidthRightOffset(int offset) {
        totalWidthRightOffset = offset;
    }

    /**
     * Overwrites the pair in place; the arrays are final and never replaced.
     */
    private static void put(int[] pair, int first, int second) {
        pair[0] = first;
        pair[1] = second;
    }

    private static int[] get(int[] pair) {
        // A new array on each call, so a caller's edits never reach the cache.
        return new int[]{pair[0], pair[1]};
    }

    public synchronized void saveHeightXValue(int smallWidth, int bigWidth) {
        put(heightX, smallWidth, bigWidth);
    }

    public synchronized void saveHeightYValue(int heightH, int heightV) {
        put(heightY, heightH, heightV);
    }

    public synchronized int[] getHeightXValue() {
        return get(heightX);
    }

    public synchronized int[] getHeightYValue() {
        return get(heightY);
    }

    public synchronized void saveLeftlWidthXValue(int smallWidth, int bigWidth) {
        put(leftWidthX, smallWidth, bigWidth);
    }

    public synchronized void saveLeftlWidthYValue(int heightH, int heightV) {
        put(leftWidthY, heightH, heightV);
    }

    public synchronized int[] getLeftWidthXValue() {
        return get(leftWidthX);
    }

    public synchronized int[] getLeftWidthYValue() {
        return get(leftWidthY);
    }

    public synchronized void saveRightWidthXValue(int smallWidth, int bigWidth) {
        put(rightWidthX, smallWidth, bigWidth);
    }

    public synchronized void saveRightWidthYValue(int heightH, int heightV) {
        put(rightWidthY, heightH, heightV);
    }

    public synchronized int[] getRightWidthXValue() {
        return get(rightWidthX);
    }

    public synchronized int[] getRightWidthYValue() {
        return get(rightWidthY);
    }

    public synchronized void saveDiagonalScalLeftXValue(int smallWidth, int bigWidth) {
        put(diagonalLeftX, smallWidth, bigWidth);
    }

    public synchronized void saveDiagonalScalRightXValue(int smallWidth, int bigWidth) {
        put(diagonalRightX, smallWidth, bigWidth);
    }

    public synchronized void saveDiagonalScalYValue(int heightH, int heightV) {
        put(diagonalY, heightH, heightV);
    }

    public synchronized int[] getDiagnoalScalLeftXValue() {
        return get(diagonalLeftX);
    }

    public synchronized int[] getDiagnoalScalRightXValue() {
        return get(diagonalRightX);
    }

    public synchronized int[] getDiagnoalScalYValue() {
        return get(diagonalY);
    }
}
