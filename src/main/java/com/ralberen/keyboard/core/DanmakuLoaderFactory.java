/*
 * create hands out a Loader only for the Android type name. load reads a whole stream into a list
 * of lines, which getDataSource then returns.
 */
package com.ralberen.keyboard.core;

import com.ralberen.keyboard.view.danmaku.danmaku.loader.IllegalDataException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the loaders that read a danmaku source stream; the Android loader reads it as UTF-8 text,
 * one danmaku a line.
 */
public class DanmakuLoaderFactory {
    public static final String ANDROID_TYPE = "android";

    public static Loader create(String type) {
        // The match ignores case, so "Android" also works. Any other name, or null, gives null.
        if (ANDROID_TYPE.equalsIgnoreCase(type)) {
            return new Loader();
        }
        return null;
    }

    public static class Loader {
        private List<String> dataSource;

        public void load(InputStream stream) throws IllegalDataException {
            List<String> lines = new ArrayList<>();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                String line;
                // readLine strips the line ending, so each entry is the text of one line.
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            } catch (IOException e) {
                // A read failure surfaces as IllegalDataException.
                throw new IllegalDataException(e);
            }
            // Assigned only after the whole stream is read, so a failed load keeps the earlier
            // list. It is null before the first load.
            dataSource = lines;
        }

        public List<String> getDataSource() {
            return dataSource;
        }
    }
}
