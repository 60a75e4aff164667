/*
 * Stores, for each trigger word, the GIF names that match it, plus a use count and a last-use
 * time, as one row of table gif. The name list is kept as a single comma-joined string in
 * gif_name_list: setGifNames joins the names and getGifNames splits them again, so a name that
 * itself holds a comma comes back as two names. loadFromFile builds entities from a JSON object
 * that maps each word to an array of names, and in looks an entity up by its word.
 */
package com.ralberen.keyboard.dbentity;

import android.text.TextUtils;

import com.ralberen.keyboard.core.AppPaths;
import com.ralberen.keyboard.core.ColumnName;
import com.ralberen.keyboard.core.FileUtils;
import com.ralberen.keyboard.core.TableName;
import com.cyralin.llibrary.utils.IOUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@TableName("gif")
public class GifEntity extends EntityBase {
    @ColumnName(value = "match_word")
    private String word;
    @ColumnName(value = "gif_name_list")
    private String gif_name_list;
    @ColumnName(value = "frequency")
    private int frequency;
    @ColumnName(value = "lastUseTime")
    private long lastUseTime;
    public static final String HOST = "";

    public void setWord(String word) {
        this.word = word;
    }

    /**
     * 根据文件路径，读取表情文件并解析。
     */
    public static List<GifEntity> loadFromFile(String path) {
        // Returns an empty list, never null, when the path is null, the file is missing, or its
        // content is empty.
        List<GifEntity> list = new ArrayList<>();
        if (path == null || !new File(path).exists()) {
            return list;
        }
        String jsonStr = FileUtils.readFile(path);
        if (jsonStr == null || jsonStr.length() == 0) {
            return list;
        }
        List<String> gifNamesList = new ArrayList<>();
        try {
            // For content {"hi":["a.gif","b.gif"]} this yields one entity with word "hi" and
            // gif_name_list "a.gif,b.gif". Any parse error ends the loop without notice, and the
            // entities already added are still returned.
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<?> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                // The scratch list is reused for every word. This works because setGifNames turns
                // its contents into a joined string at once and does not keep the list.
                gifNamesList.clear();
                GifEntity gifEntity = new GifEntity();
                String word = (String) iterator.next();
                gifEntity.setWord(word);
                JSONArray jsonArray = jsonObject.getJSONArray(word);
                for (int i = 0; i < jsonArray.length(); i++) {
                    gifNamesList.add(jsonArray.optString(i));
                }
                gifEntity.setGifNames(gifNamesList);
                list.add(gifEntity);
            }
        } catch (Exception e) {
        }
        return list;
    }
    /**
     * 将表情数据写入文件。
     */
    private static boolean saveToFile(List<GifEntity> gifExpressList) {
        boolean result = true;
        BufferedWriter writer = null;
        try {
            FileWriter fileWriter = new FileWriter(AppPaths.getRootPath() + "gifwords.txt");
            writer = new BufferedWriter(fileWriter);
            for (int i = 0; i < gifExpressList.size(); i++) {
                writer.write(gifExpressList.get(i).getWord() + " : " + TextUtils.join(",", gifExpressList.get(i).getGifNames()));
                writer.newLine();
            }
        } catch (IOException e) {
            result = false;
        } finally {
            IOUtils.closeQuietly(writer);
        }
        return result;
    }

    public String getWord() {
        return word;
    }

    public List<String> getGifNames() {
        List<String> list = new ArrayList<>();
        if (gif_name_list != null) {
            // "a.gif,b.gif" gives ["a.gif","b.gif"], and a null column gives an empty list. Each
            // call builds a fresh list, so changing the result does not change the entity.
            String[] s = gif_name_list.split(",");
            for (int i = 0; s != null && i < s.length; i++) {
                list.add(s[i]);
            }
        }
        return list;
    }

    public void setGifNames(List<String> gifNames) {
        // A null or empty input leaves the stored value unchanged rather than clearing it.
        if (gifNames != null && gifNames.size() > 0) {
            gif_name_list = TextUtils.join(",", gifNames);
        }
    }

    public void updateFrequency() {
        this.frequency = frequency + 1;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setTime(long lastUseTime) {
        this.lastUseTime = lastUseTime;
    }

    public void updateTime() {
        // Stores wall-clock time in epoch milliseconds, the same unit that setTime accepts.
        this.lastUseTime = Calendar.getInstance().getTimeInMillis();
    }

    public long getTime() {
        return lastUseTime;
    }

    public static GifEntity in(GifEntity findBean, List<GifEntity> allGifEntityList) {
        if (findBean == null || allGifEntityList == null) {
            return null;
        }
        // Matches on word alone with equals and returns the first match in list order. Returns
        // null if either argument is null or if no word matches.
        for (GifEntity gifEntity : allGifEntityList) {
            if (gifEntity.getWord().equals(findBean.getWord())) {
                return gifEntity;
            }
        }
        return null;
    }

    private static final String SEPERATOR = ",";

}
