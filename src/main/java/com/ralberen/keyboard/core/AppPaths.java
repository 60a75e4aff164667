package com.ralberen.keyboard.core;

import android.os.Environment;
import android.os.StatFs;

import com.cyralin.llibrary.utils.ContextUtils;

import java.io.File;

/**
 * <Pre>
 * 应用目录: where the app keeps its files on the device storage. Each path ends in a separator.
 * </Pre>
 */
public class AppPaths {
    private static final String ROOT_DIR_NAME = "Octopus";
    private static final String PIC_DIR_NAME = "OctopusPic";

    private static String storage() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The app's own folder: backups, GIFs, fonts, memes, lexicons, exports. */
    public static String getRootPath() {
        return storage() + File.separator + ROOT_DIR_NAME + File.separator;
    }

    /** The app's own folder as a File. */
    public static File getFilesRoot() {
        return new File(getRootPath());
    }

    /** The folder of the input engine's data files. */
    public static String getDataDir() {
        return getRootPath() + "data" + File.separator;
    }

    /** Where saved pictures go, under the shared Pictures folder. */
    public static String getPicDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + File.separator + PIC_DIR_NAME + File.separator;
    }

    /**
     * The app's own data folder (named by the package on a device), with the user dictionary, the
     * custom words and the settings: the scene backup exports it whole, and its import unpacks the
     * backup's entries under the folder's name next to it.
     */
    public static String getScenePath() {
        return ContextUtils.getContext().getApplicationInfo().dataDir + File.separator;
    }

    /** The temp folder, ".Octopus": the scene backup's import unpacks it into the root folder. */
    public static String getTempPath() {
        return getRootPath() + ".Octopus" + File.separator;
    }

    /** The storage volumes the user can browse. */
    public static String[] getStoragePaths() {
        return new String[]{storage()};
    }

    /** The storage volume that holds path (the path itself when no volume holds it). */
    public static String getStorageRoot(String path) {
        for (String root : getStoragePaths()) {
            if (path.startsWith(root)) {
                return root;
            }
        }
        return path;
    }

    /** Bytes free for the app on the volume of path. */
    public static long getAvailableBytes(String path) {
        StatFs statFs = new StatFs(path);
        return statFs.getAvailableBytes();
    }
}
