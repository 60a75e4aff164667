package com.ralberen.keyboard;

import android.content.Context;
import android.text.TextUtils;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.core.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The recently used symbols (the symbol panel's common page), newest first, kept in the app's
 * files as {@code lately_used_symbol.dat} (one symbol a line; the cloud backup copies that file).
 */
public class CommonSymbolStore {

    public static final String FILE_NAME = "lately_used_symbol.dat";

    /** The symbols kept: one page. */
    private static final int MAX_COUNT = 30;

    /** Where the key labels go into the common symbols in the wide layout: before them all. */
    public static int insertPosition = 0;

    private static CommonSymbolStore instance;

    private final LinkedList<String> symbols = new LinkedList<String>();
    private boolean dirty;

    public static synchronized CommonSymbolStore getInstance() {
        if (instance == null) {
            instance = new CommonSymbolStore();
            instance.load();
        }
        return instance;
    }

    private File getFile() {
        Context context = ContextUtils.getContext();
        return new File(context.getFilesDir(), FILE_NAME);
    }

    private synchronized void load() {
        symbols.clear();
        File file = getFile();
        if (!file.exists()) {
            return;
        }
        for (String line : FileUtils.readLines(file)) {
            if (symbols.size() >= MAX_COUNT) {
                break;
            }
            if (line.length() > 0 && !symbols.contains(line)) {
                symbols.add(line);
            }
        }
        dirty = false;
    }

    /** A symbol was committed: it goes to the front (once), the oldest beyond one page drops. */
    public synchronized void addSymbol(String symbol) {
        if (TextUtils.isEmpty(symbol) || symbol.indexOf('\n') >= 0) {
            return;
        }
        symbols.remove(symbol);
        symbols.addFirst(symbol);
        while (symbols.size() > MAX_COUNT) {
            symbols.removeLast();
        }
        dirty = true;
    }

    /** A symbol of the common page itself was picked again: it moves to the front. */
    public synchronized void updateSymbol(String symbol) {
        if (symbols.remove(symbol)) {
            symbols.addFirst(symbol);
            dirty = true;
        }
    }

    public synchronized boolean contains(String symbol) {
        return symbols.contains(symbol);
    }

    /** The common symbols as candidates, newest first (a copy the caller may change). */
    public synchronized List<CharSequence> getSymbols() {
        return new ArrayList<CharSequence>(symbols);
    }

    /** The common page of the symbol panel. */
    public synchronized String[] getPageSymbols() {
        return symbols.toArray(new String[0]);
    }

    /** The symbol panel opens on the common page while it holds symbols. */
    public synchronized boolean isCommonFirst() {
        return !symbols.isEmpty();
    }

    /** Changes not yet written to the file. */
    public synchronized boolean isDirty() {
        return dirty;
    }

    /** Drops one entry (a symbol or a labelled item). */
    public synchronized void remove(String symbol) {
        if (symbols.remove(symbol)) {
            dirty = true;
        }
    }

    /** Reads the file again (after the cloud backup restored it). */
    public synchronized void reload() {
        load();
    }

    /** Empties the common symbols and the file. */
    public synchronized void clearAll() {
        symbols.clear();
        dirty = true;
        save();
    }

    public synchronized void save() {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(getFile()), "UTF-8");
            for (String symbol : symbols) {
                writer.write(symbol);
                writer.write('\n');
            }
            dirty = false;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
