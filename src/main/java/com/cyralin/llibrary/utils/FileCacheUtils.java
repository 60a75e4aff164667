package com.cyralin.llibrary.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络文件的本地缓存：每个 url 一个文件，在应用缓存目录 file_cache/ 下，文件名是 url 的 MD5
 * 加原扩展名。下载是同步的，在后台线程调用。
 */
public class FileCacheUtils {

    private static File cacheDir() {
        File dir = new File(ContextUtils.getContext().getCacheDir(), "file_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static String extension(String url) {
        String name = url;
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : "";
    }

    /**
     * 缓存文件的路径（不论是否已下载）。
     */
    public static String getLocalFilePath(String url) {
        return new File(cacheDir(), AppUtils.md5(url) + extension(url)).getAbsolutePath();
    }

    public static boolean isCached(String url) {
        File file = new File(getLocalFilePath(url));
        return file.exists() && file.length() > 0;
    }

    /**
     * 下载到缓存文件（先写临时文件，完整后改名），成功返回 true。
     */
    public static boolean downloadFile(String url) {
        File target = new File(getLocalFilePath(url));
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
            out = null;
            return temp.renameTo(target);
        } catch (IOException e) {
            return false;
        } finally {
            IOUtils.closeQuietly(in, out);
            if (conn != null) {
                conn.disconnect();
            }
            temp.delete();
        }
    }

    /**
     * 删除 url 的缓存文件。
     */
    public static void delete(String url) {
        new File(getLocalFilePath(url)).delete();
    }
}
