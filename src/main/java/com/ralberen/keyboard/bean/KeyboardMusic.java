/*
 * Builds lists of keyboard tunes from two sources. Bundled tunes come from the asset folder, and
 * each one's asset path serves as both its signature and its play path. Server tunes come from a
 * JSON list that is parsed into entries, each with a download URL and a target file under the
 * app's files/music folder. The nested protocol either reads the list saved by an earlier call,
 * when built with localOnly, or runs the base class's execute and in onData parses the reply and
 * rewrites that saved copy. Entries sort by name, with a null name counting as empty.
 */
package com.ralberen.keyboard.bean;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.R;
import com.ralberen.keyboard.core.ApiUrls;
import com.ralberen.keyboard.network.protocol.AbstractProtocol;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A keyboard "music": a tune whose notes the keys play in turn. Bundled ones are assets under
 * music/, others are downloaded from the server's list into files/music/.
 */
public class KeyboardMusic extends KeyboardSound implements Comparable<KeyboardMusic> {

    /** Folder of the bundled music in the assets. */
    public static final String ASSET_DIR = "music";
    /** The music chosen before the user chooses one. */
    public static final String DEFAULT_MUSIC_PATH = ASSET_DIR + "/default.mp3";

    private static final String DOWNLOAD_DIR = "music";
    private static final String LIST_FILE = "music_list.json";

    /** The bundled music (asset path as signature). */
    public static List<KeyboardMusic> loadMusicsFromAssets() {
        List<KeyboardMusic> musics = new ArrayList<>();
        String[] names;
        // A failed asset listing, or a null one, returns the empty list instead of throwing.
        try {
            names = AppContext.context.getAssets().list(ASSET_DIR);
        } catch (IOException e) {
            return musics;
        }
        if (names == null) {
            return musics;
        }
        for (String name : names) {
            KeyboardMusic music = new KeyboardMusic();
            // Only the last extension is stripped, so "song.v2.mp3" gives "song.v2"; a name with
            // no dot, or whose only dot is its first character, is kept whole because dot must be
            // above 0.
            int dot = name.lastIndexOf('.');
            music.setName(dot > 0 ? name.substring(0, dot) : name);
            music.setSignature(ASSET_DIR + "/" + name);
            music.local = true;
            music.assetPath = ASSET_DIR + "/" + name;
            musics.add(music);
        }
        return musics;
    }

    @Override
    public String getTypeName() {
        return AppContext.context.getString(R.string.sound_setting_value_music);
    }

    @Override
    public int compareTo(KeyboardMusic other) {
        // Null names compare as the empty string, so they sort before every named tune.
        String a = getName() == null ? "" : getName();
        String b = other.getName() == null ? "" : other.getName();
        return a.compareTo(b);
    }

    private static File getDownloadDir() {
        return new File(AppContext.context.getFilesDir(), DOWNLOAD_DIR);
    }

    /**
     * The server's music list. With localOnly the list that the last call saved is read instead,
     * without a call.
     */
    public static class WebKbdMusicProtocol2 extends AbstractProtocol {

        private static final String URL = ApiUrls.HOST + "/api/keyboard/musics";

        private final boolean localOnly;
        /**
         * Stays null if local mode finds no saved list file, so callers of getResult must handle
         * null.
         */
        private List<KeyboardMusic> result;

        public WebKbdMusicProtocol2(boolean localOnly) {
            this.localOnly = localOnly;
        }

        @Override
        protected String getUrl() {
            return URL;
        }

        @Override
        public void execute() throws Exception {
            if (localOnly) {
                File file = new File(getDownloadDir(), LIST_FILE);
                if (file.isFile()) {
                    result = parse(read(file));
                }
                return;
            }
            super.execute();
        }

        @Override
        protected void onData(String data) throws Exception {
            // Parsing comes before the write, so a reply that is not a JSON array throws and the
            // saved copy from the last good call stays as it was.
            result = parse(data);
            File dir = getDownloadDir();
            // The folder is created before the first save; the reply is stored as UTF-8, the same
            // encoding read uses.
            dir.mkdirs();
            OutputStream out = new FileOutputStream(new File(dir, LIST_FILE));
            try {
                out.write(data.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }

        public List<KeyboardMusic> getResult() {
            return result;
        }

        private static List<KeyboardMusic> parse(String data) throws Exception {
            List<KeyboardMusic> musics = new ArrayList<>();
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                KeyboardMusic music = new KeyboardMusic();
                String id = item.optString("id");
                music.setName(item.optString("name"));
                music.setSignature(id);
                String url = item.optString("url");
                // The list may name the file on the app's host by its path alone.
                music.downloadUrl = url.startsWith("/") ? ApiUrls.HOST + url : url;
                // The file name is built from the id, so two entries that share an id also share
                // one file.
                music.filePath = new File(getDownloadDir(), id + ".mp3").getAbsolutePath();
                musics.add(music);
            }
            return musics;
        }

        private static String read(File file) throws IOException {
            InputStream in = new FileInputStream(file);
            try {
                // The buffer is sized from the file's length, and the loop repeats because read
                // may return fewer bytes than asked; it stops at end of stream, and only the bytes
                // actually read are decoded.
                byte[] bytes = new byte[(int) file.length()];
                int off = 0;
                int n;
                while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                    off += n;
                }
                return new String(bytes, 0, off, "UTF-8");
            } finally {
                in.close();
            }
        }
    }
}
