package com.ralberen.keyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.cyralin.llibrary.utils.ContextUtils;
import com.ralberen.keyboard.core.FileUtils;
import com.ralberen.keyboard.util.EmojiLoadListener;
import com.ralberen.keyboard.util.SettingsStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The emoji of the keyboard: the emoji pages of the symbol panel (0 recent, 1 faces, 2 people,
 * 3 nature, 4 food and things, 5 symbols), the recently used ones (kept in the app's files as
 * {@code recent_emoji.dat}), and how they are drawn: as the system draws them, or as images of
 * an emoji package ({@code .em}: a zip of PNGs named by their code points in hex, e.g.
 * {@code 1f600.png}) in the classic style.
 */
public class EmojiManager {

    public static final String RECENT_FILE = "recent_emoji.dat";

    /** The recent emoji kept. */
    private static final int MAX_RECENT = 30;

    /** Emoji the settings show as samples of the system's emoji. */
    public static final String[] systemEmojiSamples = {"😀", "😂", "😍", "👍", "🎉"};

    private static final String[][] PAGES = {
        null,
        {"😀", "😁", "😂", "🤣", "😃", "😄", "😅", "😆", "😉", "😊", "😋", "😎", "😍", "😘", "😗",
            "😙", "😚", "🙂", "🤗", "🤔", "😐", "😑", "😶", "🙄", "😏", "😣", "😥", "😮", "😯", "😪",
            "😫", "😴", "😌", "😛", "😜", "😝", "😒", "😓", "😔", "😕", "🙃", "😲", "😖", "😞", "😟",
            "😤", "😢", "😭", "😦", "😧", "😨", "😩", "😬", "😰", "😱", "😳", "😵", "😡", "😠", "😷"},
        {"👍", "👎", "👌", "✌", "🤞", "🤝", "👏", "🙌", "👐", "🙏", "💪", "👋", "👉", "👈", "👆",
            "👇", "✋", "👊", "✊", "🤙", "👶", "👦", "👧", "👨", "👩", "👴", "👵", "👮", "👷", "💁"},
        {"🐶", "🐱", "🐭", "🐹", "🐰", "🦊", "🐻", "🐼", "🐨", "🐯", "🦁", "🐮", "🐷", "🐸", "🐵",
            "🐔", "🐧", "🐦", "🐤", "🦆", "🌸", "🌹", "🌻", "🌲", "🍀", "🌙", "⭐", "☀", "⛅", "🌈"},
        {"🍎", "🍊", "🍋", "🍌", "🍉", "🍇", "🍓", "🍒", "🍑", "🍍", "🍔", "🍟", "🍕", "🍜", "🍚",
            "🍰", "🎂", "🍺", "☕", "🍵", "⚽", "🏀", "🎮", "🎵", "📱", "💻", "📷", "🎁", "🚗", "✈"},
        {"❤", "💔", "💕", "💖", "💯", "✔", "❌", "❓", "❗", "⚠", "♻", "🔥", "✨", "💤", "💢",
            "🆗", "🆒", "🆕", "🔴", "🔵", "⬆", "⬇", "⬅", "➡", "🔝", "💬", "💭", "🎉", "🎊", "🏆"},
    };

    private static EmojiManager instance;
    private static Boolean systemStyle;

    private final LinkedList<String> recent = new LinkedList<String>();
    private boolean recentLoaded;
    private boolean recentDirty;

    /** The loaded package's images (PNG bytes) by code points, and those decoded. */
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private final Map<String, Drawable> drawables = new HashMap<String, Drawable>();

    public static synchronized EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    /** The system can draw emoji. */
    public static boolean isSystemEmojiSupported() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new Paint().hasGlyph(systemEmojiSamples[0]);
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** Emoji are drawn by the system (the classic style is off, and the system can). */
    public static boolean useSystemEmoji() {
        if (systemStyle == null) {
            systemStyle = !SettingsStore.isGeekDisplayStyle() && isSystemEmojiSupported();
        }
        return systemStyle;
    }

    /** The display style may have changed: it is read again. */
    public static void refresh() {
        systemStyle = null;
    }

    /** The emoji as text for the system to draw: the text of a labelled item. */
    public CharSequence toSystemEmoji(CharSequence text) {
        if (text == null) {
            return null;
        }
        return KeyLabelProvider.getInstance().labelOf(text.toString());
    }

    /** Whether the text is one emoji (or a few). */
    public boolean isEmoji(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (cp == 0x200D || cp == 0xFE0F || (cp >= 0x1F3FB && cp <= 0x1F3FF)) {
                continue; // joiners, the variation selector and skin tones go with an emoji
            }
            boolean emoji = (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
                    || (cp >= 0x2B00 && cp <= 0x2BFF) || (cp >= 0x2190 && cp <= 0x21FF);
            if (!emoji) {
                return false;
            }
        }
        return true;
    }

    /** The package's image of the emoji, or null (no package, or no image of it). */
    public synchronized Drawable getEmojiDrawable(String text) {
        if (text == null) {
            return null;
        }
        String key = codeKey(KeyLabelProvider.getInstance().labelOf(text));
        Drawable drawable = drawables.get(key);
        if (drawable == null) {
            byte[] png = images.get(key);
            if (png == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
            if (bitmap == null) {
                return null;
            }
            Context context = ContextUtils.getContext();
            drawable = context != null ? new BitmapDrawable(context.getResources(), bitmap) : new BitmapDrawable(bitmap);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawables.put(key, drawable);
        }
        return drawable;
    }

    /** "1f600" for 😀; code points joined by "_", without variation selectors. */
    private static String codeKey(String text) {
        StringBuilder key = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (cp == 0xFE0F) {
                continue;
            }
            if (key.length() > 0) {
                key.append('_');
            }
            key.append(Integer.toHexString(cp));
        }
        return key.toString();
    }

    /**
     * Loads an emoji package (a zip of PNGs) in the background; the listener hears 0 on the main
     * thread when it is loaded, 1 when it could not be read or held no image.
     */
    public void loadEmojiPackage(final String path, final EmojiLoadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int result = readPackage(path) ? 0 : 1;
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadFinished(result);
                        }
                    });
                }
            }
        }, "emoji-package").start();
    }

    private boolean readPackage(String path) {
        Map<String, byte[]> read = new HashMap<String, byte[]>();
        ZipFile zip = null;
        try {
            zip = new ZipFile(new File(path));
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = new File(entry.getName()).getName().toLowerCase();
                if (entry.isDirectory() || !name.endsWith(".png")) {
                    continue;
                }
                InputStream in = zip.getInputStream(entry);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                read.put(name.substring(0, name.length() - 4).replace('-', '_'), out.toByteArray());
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (read.isEmpty()) {
            return false;
        }
        synchronized (this) {
            images.clear();
            images.putAll(read);
            drawables.clear();
        }
        return true;
    }

    /**
     * An emoji was committed from the emoji page: it goes to the front of the recent ones. While
     * memory ran short ({@code memoryOverflow}) the decoded images are let go.
     */
    public synchronized void recordEmoji(String text, boolean memoryOverflow) {
        if (memoryOverflow) {
            drawables.clear();
        }
        if (text == null || text.length() == 0 || text.indexOf('\n') >= 0) {
            return;
        }
        loadRecent();
        recent.remove(text);
        recent.addFirst(text);
        while (recent.size() > MAX_RECENT) {
            recent.removeLast();
        }
        recentDirty = true;
    }

    /** The emoji of page {@code page} (0: the recent ones). */
    public synchronized String[] getEmojiPage(int page) {
        if (page == 0) {
            loadRecent();
            return recent.toArray(new String[0]);
        }
        if (page < 0 || page >= PAGES.length) {
            return new String[0];
        }
        return PAGES[page].clone();
    }

    /** The emoji keyboard opens on the recent page while there are recent emoji. */
    public synchronized boolean isEnabled() {
        loadRecent();
        return !recent.isEmpty();
    }

    /** The emoji keyboard closed: the recent emoji are written. */
    public synchronized void reset() {
        if (!recentDirty) {
            return;
        }
        Context context = ContextUtils.getContext();
        if (context == null) {
            return;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(new File(context.getFilesDir(), RECENT_FILE)), "UTF-8");
            for (String emoji : recent) {
                writer.write(emoji);
                writer.write('\n');
            }
            recentDirty = false;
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

    private void loadRecent() {
        if (recentLoaded) {
            return;
        }
        recentLoaded = true;
        Context context = ContextUtils.getContext();
        if (context == null) {
            return;
        }
        File file = new File(context.getFilesDir(), RECENT_FILE);
        if (!file.exists()) {
            return;
        }
        for (String line : FileUtils.readLines(file)) {
            if (recent.size() >= MAX_RECENT) {
                break;
            }
            if (line.length() > 0 && !recent.contains(line)) {
                recent.add(line);
            }
        }
    }
}
