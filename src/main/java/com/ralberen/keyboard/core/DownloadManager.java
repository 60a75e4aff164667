/*
 * Runs file downloads on OkHttp's own threads and passes every outcome to the caller's
 * DownloadCallback on the main thread through one Handler. Each start creates the target's
 * folders, posts onStart, then enqueues the request. The response is streamed into a sibling
 * ".tmp" file with throttled progress posts, renamed onto the target and optionally unpacked into
 * a folder before onSuccess. A failure deletes the target and posts onFailed. A separate
 * synchronized pool hands out notification ids, reusing released ones before making new ones from
 * 4200.
 */
package com.ralberen.keyboard.core;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * <Pre>
 * 文件下载: fetches a url into a file with OkHttp, telling a {@link DownloadCallback} on the
 * main thread; also hands out the ids of download notifications.
 * </Pre>
 * A download is written to "file.tmp" first and renamed when complete, so a file that exists is
 * whole.
 */
public class DownloadManager {
    private static final int FIRST_NOTIFICATION_ID = 4200;
    private static final DownloadManager instance = new DownloadManager();

    /**
     * Shared by every download so connections and threads are pooled; a read that stalls longer
     * than 30 s fails the call, either through onFailure or as an IOException in the copy loop.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * Bound to the main looper so every callback runs on the UI thread, whatever thread the
     * network answer arrives on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Released ids waiting for reuse, oldest first.
     */
    private final Deque<Integer> freeNotificationIds = new ArrayDeque<>();
    private int nextNotificationId = FIRST_NOTIFICATION_ID;

    public interface DownloadCallback {
        void onStart();

        /** progress runs from 0 to 1 of total bytes (total is -1 when the server names none). */
        void onProgress(float progress, long total);

        /** path is the downloaded file (for an unzipped archive, the folder it went to). */
        void onSuccess(String path);

        /** path is where the file would have gone; nothing is left there. */
        void onFailed(String path);
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    public Call download(String url, File target, DownloadCallback callback) {
        return download(url, target.getAbsolutePath(), callback);
    }

    public Call download(String url, String savePath, DownloadCallback callback) {
        return start(url, new File(savePath), null, callback);
    }

    /**
     * Downloads url into the folder dir, under the url's last path segment; with unzip the file
     * is a zip archive whose entries are unpacked into dir (and the archive removed). Returns
     * true once the download has started.
     */
    public boolean download(String url, String dir, boolean unzip, DownloadCallback callback) {
        // Everything after the last '/' becomes the file name, e.g. ".../a/pack.zip" gives
        // "pack.zip" inside dir.
        String name = url.substring(url.lastIndexOf('/') + 1);
        File target = new File(dir, name);
        start(url, target, unzip ? new File(dir) : null, callback);
        return true;
    }

    public synchronized int nextNotificationId() {
        // Freed ids come back first, in release order; only when none is free does the counter
        // advance, giving 4200, 4201 and so on.
        Integer id = freeNotificationIds.pollFirst();
        return id != null ? id : nextNotificationId++;
    }

    public synchronized void releaseNotificationId(int id) {
        // Duplicates are ignored so the pool never hands out one id twice.
        if (!freeNotificationIds.contains(id)) {
            freeNotificationIds.addLast(id);
        }
    }

    private Call start(String url, final File target, final File unzipDir, final DownloadCallback callback) {
        // A bare file name has no parent, so no folder is created then.
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Posted before enqueueing, and the Handler runs posts in order, so onStart reaches the
        // callback before any progress, success or failure.
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
        Call call = client.newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors and timeouts before an answer, and a call cancelled through
                // the returned Call, end here.
                fail(target, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Bytes go to a sibling ".tmp" file so the target only appears once the copy is
                // whole.
                File temp = new File(target.getAbsolutePath() + ".tmp");
                // try-with-resources closes the body on every path; a null body is simply not
                // closed.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        fail(target, callback);
                        return;
                    }
                    final long total = body.contentLength();
                    long done = 0;
                    long lastReport = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            // Reports only after at least 1% more has arrived. For a total of
                            // 1,000,000 the step is 10,000 bytes, so full 8192-byte reads report
                            // every second read. A total under 100 makes the step 0 and reports
                            // every read, and an unknown total (-1) reports none.
                            if (total > 0 && done - lastReport >= total / 100) {
                                lastReport = done;
                                // Copied into a final local so the posted Runnable sees this
                                // read's value.
                                final float progress = (float) done / total;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onProgress(progress, total);
                                        }
                                    }
                                });
                            }
                        }
                    }
                    // An older file at the target is removed first so it cannot block the rename.
                    if (target.exists()) {
                        target.delete();
                    }
                    if (!temp.renameTo(target)) {
                        throw new IOException("rename failed: " + target);
                    }
                    final String path;
                    // For an archive, the folder replaces the archive as the reported path, and
                    // the archive file itself is removed after unpacking.
                    if (unzipDir != null) {
                        unzip(target, unzipDir);
                        target.delete();
                        path = unzipDir.getAbsolutePath();
                    } else {
                        path = target.getAbsolutePath();
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(path);
                            }
                        }
                    });
                } catch (IOException e) {
                    // Write, rename and unzip errors all land here; the partial temp file is
                    // removed before the failure is reported.
                    temp.delete();
                    fail(target, callback);
                }
            }
        });
        return call;
    }

    private void fail(final File target, final DownloadCallback callback) {
        // Deleting a missing file does nothing, so this also runs for failures that happen before
        // anything was written.
        target.delete();
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(target.getAbsolutePath());
                }
            }
        });
    }

    private static void unzip(File zip, File dir) throws IOException {
        // The trailing separator makes the prefix test exact: with dir /a/b, an entry that
        // resolves to /a/bc/x is not accepted.
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            // in.read below returns -1 at the end of the current entry, not of the whole archive,
            // so each entry gets its own copy loop.
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // An entry may not leave the folder ("../x").
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Entries may come without their folder entries, so each file's parent folder is
                // created on demand.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
