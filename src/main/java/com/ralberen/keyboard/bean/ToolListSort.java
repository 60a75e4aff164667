package com.ralberen.keyboard.bean;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.core.AppPaths;
import com.ralberen.keyboard.core.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's order of the candidate bar's tools and which of them show: a list of
 * {@link ToolSortItem} (tool id, shown, the slot it had when hidden) kept as JSON in
 * {@code <data>/tool_list_sort.json} (the file the backup saves). Without the file every tool of
 * {@link MenuItemPojo#TOP_LIST_ITEM_ID_SEQ_BY_SORT} shows, in that order.
 */
public class ToolListSort {

    public static final String FILE_NAME = "tool_list_sort.json";
    static final String KEY_USER_CLOSED_RED_PACKETS = "tool_sort_user_closed_red_packets";

    private static ToolListSort instance;

    /** One tool of the list. */
    public static class ToolSortItem {
        private int index;
        private boolean display;
        private int lastPosition = -1;

        public ToolSortItem(int index, boolean display, int lastPosition) {
            this.index = index;
            this.display = display;
            this.lastPosition = lastPosition;
        }

        /** The tool's id. */
        public int getIndex() {
            return index;
        }

        public boolean getDisplay() {
            return display;
        }

        public void setDisplay(boolean display) {
            this.display = display;
        }

        /** The slot the tool had when it was hidden, -1 for none. */
        public int getLastPosition() {
            return lastPosition;
        }

        public void setLastPosition(int lastPosition) {
            this.lastPosition = lastPosition;
        }
    }

    public static synchronized ToolListSort getInstance() {
        if (instance == null) {
            instance = new ToolListSort();
        }
        return instance;
    }

    public String getToolSortListPath() {
        return AppPaths.getDataDir() + FILE_NAME;
    }

    /** A new list, keys 0..n-1 in the user's order, read from the file (or the default order). */
    public SparseArray<ToolSortItem> getToolListSortArray() {
        SparseArray<ToolSortItem> array = new SparseArray<>();
        File file = new File(getToolSortListPath());
        if (file.exists()) {
            try {
                JSONArray json = new JSONArray(FileUtils.readFile(file.getPath()));
                for (int i = 0; i < json.length(); i++) {
                    JSONObject o = json.getJSONObject(i);
                    array.put(i, new ToolSortItem(o.getInt("index"), o.optBoolean("display", true),
                            o.optInt("lastPosition", -1)));
                }
            } catch (Exception e) {
                array.clear();
            }
        }
        if (array.size() == 0) {
            int[] ids = MenuItemPojo.TOP_LIST_ITEM_ID_SEQ_BY_SORT;
            for (int i = 0; i < ids.length; i++) {
                array.put(i, new ToolSortItem(ids[i], true, -1));
            }
        }
        return array;
    }

    /** Writes the list in key order. */
    public boolean saveFile(SparseArray<ToolSortItem> array) {
        JSONArray json = new JSONArray();
        FileOutputStream out = null;
        try {
            for (int i = 0; i < array.size(); i++) {
                ToolSortItem item = array.valueAt(i);
                if (item == null) {
                    continue;
                }
                JSONObject o = new JSONObject();
                o.put("index", item.getIndex());
                o.put("display", item.getDisplay());
                o.put("lastPosition", item.getLastPosition());
                json.put(o);
            }
            File file = new File(getToolSortListPath());
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(json.toString().getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Moves the item at position from to position to; the result has keys 0..n-1. */
    public SparseArray<ToolSortItem> sortByListSort(int from, int to, SparseArray<ToolSortItem> array) {
        List<ToolSortItem> list = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            list.add(array.valueAt(i));
        }
        if (from >= 0 && from < list.size() && to >= 0 && to < list.size()) {
            list.add(to, list.remove(from));
        }
        SparseArray<ToolSortItem> result = new SparseArray<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            result.put(i, list.get(i));
        }
        return result;
    }

    /** The image of the red packet tool for the logs: this build's tools have none. */
    public static String getRedPacketImageUrl() {
        return "";
    }

    /** The user hid every tool, the red packet one too (cleared when all show again). */
    public void setUserClosedRedPackets(boolean closed) {
        Context context = ContextUtils.getContext();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_USER_CLOSED_RED_PACKETS, closed).apply();
    }
}
