package com.ralberen.keyboard.dbentity;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ralberen.keyboard.AppContext;
import com.ralberen.keyboard.core.ApiUrls;
import com.ralberen.keyboard.core.ThemeRepository;
import com.ralberen.keyboard.network.protocol.AbstractProtocol;
import com.ralberen.keyboard.theme.CustomTheme;
import com.ralberen.keyboard.theme.ThemeManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A keyboard theme of the theme lists: a built-in one, a package on disk (CustomTheme's folder
 * named by the signature) or one of the server's list.
 */
public class CustomThemeEntity extends EntityBase {

    /** Folder on the shared storage from which theme packages are taken in. */
    public static final String SDCARD_THEMES_DIR = "OctopusTheme";

    public String name;
    public String signature;
    public boolean isBuiltInTheme;
    /** Built-in: the thumbnail in the assets; else unused (the package's preview is read). */
    public String thumbRes;
    public String thumbUrl;
    public String packageUrl;
    public String shareUrl;
    public int musicType;
    public boolean animation;
    public boolean vip;
    /** Server themes: the id and the display name of the theme's category. */
    public String category;
    public String categoryName;

    public CustomThemeEntity() {
    }

    public CustomThemeEntity(String name, String signature, boolean builtIn, String thumbRes) {
        this.name = name;
        this.signature = signature;
        this.isBuiltInTheme = builtIn;
        this.thumbRes = thumbRes;
    }

    public String getName() {
        return name;
    }

    public String getSignature() {
        return signature;
    }

    public String getDisplayName() {
        return TextUtils.isEmpty(name) ? ThemeManager.getSkinDisplayName(signature) : name;
    }

    private File getPackageDir() {
        return CustomTheme.getThemeDir(AppContext.context, signature);
    }

    /** The theme's folder is on disk (it was downloaded or made). */
    public boolean isDownloaded() {
        return !isBuiltInTheme && getPackageDir().isDirectory();
    }

    /** The folder holds a whole package (its background or its editor config). */
    public boolean isPackageExists() {
        File dir = getPackageDir();
        return new File(dir, CustomTheme.KEYBOARD_BG_FILE).isFile() || new File(dir, CustomTheme.CONFIG_FILE).isFile();
    }

    /** Made in the theme editor (the editor writes the config file). */
    public boolean isCustomPkg() {
        return !isBuiltInTheme && new File(getPackageDir(), CustomTheme.CONFIG_FILE).isFile();
    }

    /** 0: the theme has no sound of its own. */
    public int getMusicType() {
        return musicType;
    }

    public boolean hasAnimation() {
        return animation;
    }

    public boolean isDeletable() {
        return !isBuiltInTheme && isDownloaded();
    }

    public boolean isVip() {
        return vip || (!isBuiltInTheme && new File(getPackageDir(), CustomTheme.VIP_FILE).exists());
    }

    /** Removes the theme's package from disk. */
    public void delete() {
        if (!isBuiltInTheme && !TextUtils.isEmpty(signature)) {
            deleteFile(getPackageDir());
        }
    }

    public String getLocalThumb() {
        return isBuiltInTheme ? thumbRes : new File(getPackageDir(), CustomTheme.PREVIEW_FILE).getAbsolutePath();
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getShareTitle() {
        return getDisplayName();
    }

    public String getShareText() {
        return getDisplayName();
    }

    public String getSharingImageUrl() {
        return thumbUrl;
    }

    public String getSharingUrl() {
        return shareUrl;
    }

    /**
     * Theme packages left in OctopusTheme/ on the shared storage: each folder is taken into the
     * app's themes (unless a theme of that name is there). They are then listed with the
     * downloaded themes (ThemeRepository.getDownloadedThemes), so none is returned here.
     */
    public static List<CustomThemeEntity> loadFromSdcard() {
        List<CustomThemeEntity> themes = new ArrayList<>();
        Context context = AppContext.context;
        File[] dirs = new File(Environment.getExternalStorageDirectory(), SDCARD_THEMES_DIR).listFiles();
        if (dirs == null) {
            return themes;
        }
        for (File dir : dirs) {
            if (!dir.isDirectory()) {
                continue;
            }
            File target = CustomTheme.getThemeDir(context, dir.getName());
            try {
                if (!target.isDirectory()) {
                    copyDir(dir, target);
                }
            } catch (IOException e) {
                e.printStackTrace();
                deleteFile(target);
                continue;
            }
        }
        return themes;
    }

    private static void copyDir(File from, File to) throws IOException {
        if (!to.mkdirs() && !to.isDirectory()) {
            throw new IOException("cannot make " + to);
        }
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                copyDir(file, new File(to, file.getName()));
                continue;
            }
            InputStream in = new FileInputStream(file);
            OutputStream out = null;
            try {
                out = new FileOutputStream(new File(to, file.getName()));
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
        }
    }

    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * The server's themes of a category (null: all), kept in ThemeRepository.
     * The answer's data is a list of {id, name, thumb, url, share_url, music_type, animation, vip}.
     */
    public static class ThemeListProtocol extends AbstractProtocol {

        private static final String URL = ApiUrls.HOST + "/api/keyboard/themes";

        private final boolean vipOnly;
        private final String category;

        public ThemeListProtocol(boolean vipOnly, String category) {
            this.vipOnly = vipOnly;
            this.category = category;
        }

        @Override
        protected String getUrl() {
            return URL;
        }

        @Override
        protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            if (category != null) {
                params.put("category", category);
            }
            if (vipOnly) {
                params.put("vip", "1");
            }
            return params;
        }

        @Override
        protected void onData(String data) throws Exception {
            List<CustomThemeEntity> themes = new ArrayList<>();
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                CustomThemeEntity theme = new CustomThemeEntity(item.optString("name"), item.optString("id"), false, null);
                theme.thumbUrl = item.optString("thumb", null);
                theme.packageUrl = item.optString("url", null);
                theme.shareUrl = item.optString("share_url", null);
                theme.musicType = item.optInt("music_type");
                theme.animation = item.optInt("animation") != 0;
                theme.vip = item.optInt("vip") != 0;
                theme.category = item.optString("category", null);
                theme.categoryName = item.optString("category_name", null);
                themes.add(theme);
            }
            ThemeRepository.saveThemesOfCategory(category, themes);
        }
    }
}
