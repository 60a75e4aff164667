/*
 * Downloads theme files from URLs into a DiskLruCache held in one static field, and reads them
 * back, mainly as GIFs. downloadToCache, downloadToCacheWithProgress, removeFromCache and isCached
 * each call init first, which opens the cache lazily in the directory chosen by getCacheDirectory
 * and saves that directory in cachePath. A URL becomes its cache key through the MD5 hex of
 * hashKey. A download writes through an editor that is committed only when the byte count matches
 * the reported length, and aborted otherwise. loadGif and getCacheFilePath read the committed
 * entry file straight from cachePath, so they rely on an earlier init having set it.
 */
package com.ralberen.keyboard.theme;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ralberen.keyboard.core.ApiClient;
import com.ralberen.keyboard.core.AppPaths;
import com.jakewharton.disklrucache.DiskLruCache;
import com.cyralin.llibrary.bugtags.BugTagsManager;
import com.cyralin.llibrary.utils.AppUtils;
import com.cyralin.llibrary.utils.ContextUtils;
import com.cyralin.llibrary.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Request;
import okhttp3.Response;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifIOException;

/**
 * 主题缓存管理器
 * 使用 DiskLruCache 实现，缓存到应用目录
 */
public class ThemeCacheManager {
    
    /**
     * 主题缓存目录名
     */
    private static final String THEME_DIR_NAME = "customtheme";
    
    /**
     * 最大缓存大小：5M（字节）
     */
    private static final int MAX_CACHE_SIZE = 5 * 1024 * 1024; // 5M
    
    /**
     * DiskLruCache 实例
     */
    private static DiskLruCache diskCache;
    
    /**
     * 初始化缓存
     */
    public static synchronized void init(Context context) {
        // Reopening also happens after closeCache, since closeCache sets the field to null;
        // synchronized keeps two threads from opening the cache at once. Passing the app version
        // code makes DiskLruCache discard existing entries when the version code changes. A
        // valueCount of 1 gives each entry a single file at index 0, which getCacheFilePath
        // depends on. The limit is 5 × 1024 × 1024 = 5,242,880 bytes; past it the library evicts
        // least recently used entries.
        if (diskCache == null || diskCache.isClosed()) {
            try {
                File cacheDir = getCacheDirectory(context, THEME_DIR_NAME);
                // 缓存大小设置为5M
                diskCache = DiskLruCache.open(
                    cacheDir,
                    AppUtils.getAppVersionCode(context),
                    1, // valueCount
                    MAX_CACHE_SIZE // 5M
                );
            } catch (IOException e) {
                // A failed open leaves the field null; each of the four callers checks for null
                // and returns false or does nothing instead of throwing.
                diskCache = null;
            }
        }
    }
    
    /**
     * 当前缓存目录的路径
     */
    private static String cachePath;

    /**
     * 获得应用的缓存文件夹
     * @param context 上下文
     * @param uniqueName 缓存子目录名
     * @return 缓存目录
     */
    public static File getCacheDirectory(Context context,String uniqueName) {
        File appCacheDir;
        try {
            String newCachePath;
            // The internal cache directory is used only when external storage is not mounted and
            // is also removable; otherwise the external app cache directory is used.
            // getExternalCacheDir can return null, and the resulting NullPointerException lands in
            // the catch below, which falls back to getDefaultCacheDirectory.
            if (!"mounted".equals(Environment.getExternalStorageState())
                    && Environment.isExternalStorageRemovable()) {
                //获取在应用程序自己的目录下
                newCachePath = context.getCacheDir().getPath();

            } else {
                //获取在外部存储设备上的私有应用缓存目录的绝对路径

                newCachePath = context.getExternalCacheDir().getPath();

            }
            //通过上述方式获取缓存目录的路径后再拼接文件夹名，以此来确定最终的缓存目录路径
            appCacheDir = new File(newCachePath, uniqueName);
            if (!appCacheDir.exists()) {
                appCacheDir.mkdirs();
            }
            // Every call overwrites the shared cachePath, whatever uniqueName is, and
            // getCacheFilePath builds file paths from it.
            cachePath = appCacheDir.getAbsolutePath();

        } catch (Exception e) {
            appCacheDir = getDefaultCacheDirectory();
        }
        return appCacheDir;
    }

    /**
     * 在应用存储路径下创建文件夹
     */
    private static File getDefaultCacheDirectory(){
        File appCacheDir;
        // The root path and directory name are joined with no separator added, so the result
        // depends on how AppPaths.getRootPath ends.
        cachePath = AppPaths.getRootPath() + THEME_DIR_NAME;
        appCacheDir = new File(cachePath);

        if (!appCacheDir.exists()) {
            appCacheDir.mkdirs();
        }
        return appCacheDir;
    }
    
    /**
     * 下载并缓存URL内容
     * @param urlString URL地址
     * @return 是否下载成功
     */
    public static boolean downloadToCache(String urlString) {
        try {
            Context context = ContextUtils.getContext();
            init(context);
            
            // A null URL throws NullPointerException from hashKey, which the IOException catch
            // here does not absorb.
            String key = hashKey(urlString);
            if (diskCache == null) {
                return false;
            }
            
            // edit returns null while another editor is open for the same key, so a concurrent
            // download of the same URL makes this call return false.
            DiskLruCache.Editor entry = diskCache.edit(key);
            if (entry == null) {
                return false;
            }
            
            OutputStream outputStream = entry.newOutputStream(0);
            // copyUrlBytes closes its wrapper around this stream before returning, so the value
            // file is closed before commit or abort decides whether the entry becomes readable.
            if (copyUrlBytes(urlString, outputStream)) {
                entry.commit();
                return true;
            } else {
                entry.abort();
                return false;
            }
        } catch (IOException e) {
            return false;
        } finally {
            try {
                // Flushing writes the journal after the commit or abort. When init failed,
                // diskCache is null and the NullPointerException is swallowed by this catch.
                diskCache.flush();
            } catch (Exception e) {
                // Ignore
            }
        }
    }
    
    /**
     * 下载并缓存URL内容（带进度回调）
     * @param urlString URL地址
     * @param listener 进度监听器
     * @return 是否下载成功
     */
    public static boolean downloadToCacheWithProgress(String urlString, CustomThemeBgImgLoader.OnProgressListener listener) {
        try {
            Context context = ContextUtils.getContext();
            init(context);
            
            String key = hashKey(urlString);
            if (diskCache == null) {
                return false;
            }
            
            DiskLruCache.Editor entry = diskCache.edit(key);
            if (entry == null) {
                return false;
            }
            
            OutputStream outputStream = entry.newOutputStream(0);
            // Same sequence as downloadToCache; only the copy step differs, by reporting progress
            // to the listener.
            if (copyUrlWithProgress(urlString, outputStream, listener)) {
                entry.commit();
                return true;
            } else {
                entry.abort();
                return false;
            }
        } catch (IOException e) {
            return false;
        } finally {
            try {
                diskCache.flush();
            } catch (Exception e) {
                // Ignore
            }
        }
    }
    
    /**
     * 将URL转换为缓存key（使用MD5哈希，避免特殊字符问题）
     */
    public static String hashKey(String urlString) {
        String cacheKey;
        try {
            // MD5 gives 16 bytes, rendered as 32 lowercase hex characters, so any URL maps to a
            // fixed-length key without characters such as ':' or '/'.
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(urlString.getBytes());
            cacheKey = bytesToHex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            // The fallback key is the decimal String.hashCode, which may start with '-' and can be
            // the same for different URLs.
            cacheKey = String.valueOf(urlString.hashCode());
        }
        return cacheKey;
    }
    
    /**
     * 字节转十六进制
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte into 0–255, so -1 becomes 255 and prints as
            // ff. A value below 16, such as 10, prints as a and gets a leading 0 to give 0a,
            // keeping every byte two characters.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }
    
    /**
     * 从URL复制内容到OutputStream（带进度回调）
     */
    private static boolean copyUrlWithProgress(String urlString, OutputStream outputStream,
                                               CustomThemeBgImgLoader.OnProgressListener listener) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            // An empty or null URL returns true with no request made and nothing written to the
            // stream.
            if (TextUtils.isEmpty(urlString)) {
                // 空地址不下载，视为成功
                return true;
            }
            Request request = new Request.Builder()
                    .url(urlString)
                    .build();
            Response response = ApiClient.executeRequest(request);
            // contentLength is -1 when the response reports no length; then no progress is sent
            // and the final equality check fails.
            long contentLength = response.body().contentLength();
            in = new BufferedInputStream(response.body().byteStream());
            out = new BufferedOutputStream(outputStream);

            byte[] buffer = new byte[1024];
            int len;
            int totalBytesRead = 0;

            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                totalBytesRead += len;
                if (contentLength > 0 && listener != null) {
                    // For example, 512 of 2048 bytes gives 512 * 100 / 2048 = 25. Integer division
                    // rounds down, so 100 is reported only once every byte has arrived.
                    int progress = (int) (totalBytesRead * 100 / contentLength);
                    listener.onProgress(progress);
                }
            }

            out.flush();
            // Success needs the byte count to equal the reported length exactly, so a truncated
            // body or a length of -1 returns false and the caller aborts the entry.
            if (totalBytesRead != contentLength) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Closing out also closes the editor's stream that it wraps.
            IOUtils.closeQuietly(out, in);
        }
    }
    
    /**
     * 从URL复制内容到OutputStream
     */
    private static boolean copyUrlBytes(String urlString, OutputStream outputStream ) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            if (TextUtils.isEmpty(urlString)) {
                // 空地址不下载，视为成功
                return true;
            }
            okhttp3.Request request = new Request.Builder()
                    .url(urlString)
                    .build();
            Response response = ApiClient.executeRequest(request);
            long contentLength = response.body().contentLength();
            in = new BufferedInputStream(response.body().byteStream());
            out = new BufferedOutputStream(outputStream);
            int b;
            int i = 0;
            // Bytes are read and written one at a time through the buffered streams and counted in
            // i for the same length check as copyUrlWithProgress; an empty body with a reported
            // length of 0 passes.
            while ((b = in.read()) != -1) {
                out.write(b);
                i++;
            }
            out.flush();
            if (i != contentLength) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IOUtils.closeQuietly(out, in);
        }
    }
    
    /**
     * 从缓存中删除指定URL
     */
    public static void removeFromCache(String urlString) {
        try {
            Context context = ContextUtils.getContext();
            init(context);
            String key = hashKey(urlString);
            if (diskCache != null) {
                diskCache.remove(key);
            }
        } catch (Exception e) {
            // Failures are reported through BugTagsManager instead of being thrown.
            BugTagsManager.getInstance().sendException(e);
        }
    }
    
    /**
     * 关闭缓存
     */
    public static void closeCache() {
        try {
            if (diskCache != null && !diskCache.isClosed()) {
                // Setting the field to null lets init open a fresh cache on the next access.
                diskCache.close();
                diskCache = null;
            }
        } catch (Exception e) {
            diskCache = null;
        }
    }
    
    /**
     * 检查URL是否已缓存
     */
    public static boolean isCached(String urlString) {
        try {
            Context context = ContextUtils.getContext();
            init(context);
            String key = hashKey(urlString);
            if (diskCache != null) {
                // get returns a snapshot only for an entry that has been committed at least once,
                // so a first download still in progress counts as not cached.
                return diskCache.get(key) != null;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 从缓存文件加载 GIF
     * @param url GIF URL
     * @return GifDrawable 实例，缓存文件不存在或加载失败时返回 null
     */
    public static GifDrawable loadGif(String url) {
        try {
            // 根据URL计算缓存文件路径
            String filePath=getCacheFilePath(url);
            File cacheFile = new File(filePath);
            // The file is read straight from disk rather than through diskCache.get, so this read
            // does not refresh the entry's LRU position. The index-0 file exists only after a
            // commit, because the library writes in-progress data to a separate temporary file.
            if (cacheFile.exists()) {
                GifDrawable gifDrawable = new GifDrawable(cacheFile);
                // Every loaded GIF gets the same fixed corner radius.
                gifDrawable.setCornerRadius(9.0F);
                return gifDrawable;
            }
        } catch (Exception e) {
           // Only a GifIOException removes the entry, so isCached then reports false and a later
           // download can write it again; any other failure keeps the file and just returns null.
           if(e instanceof GifIOException){
               //加载失败移除缓存，方便下次加载
               ThemeCacheManager.removeFromCache(url);
           }
        }
        return null;
    }

    /**
     * Precondition: cachePath must already be set by init or getCacheDirectory. The key plus ".0"
     * is the file DiskLruCache keeps for value index 0 of a committed entry, for example
     * cachePath/<32 hex chars>.0.
     */
    public static String getCacheFilePath(String url){
        String key = ThemeCacheManager.hashKey(url);
        return cachePath + File.separator + key + "." + 0;
    }
}
