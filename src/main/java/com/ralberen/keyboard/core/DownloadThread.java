package com.ralberen.keyboard.core;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * <Pre>
 * 下载线程: copies the body of an open connection into the temp file of a {@link DownloadTask}.
 * </Pre>
 * The task polls {@link #getDownloadedSize()}: the bytes written so far, or -1 once the copy
 * failed or was stopped as stalled.
 */
public class DownloadThread extends Thread {
    private final HttpURLConnection connection;
    private final File tempFile;
    private volatile int downloadedSize;
    private volatile boolean stalled;

    /** task is the DownloadTask that polls this thread. */
    public DownloadThread(Object task, HttpURLConnection connection, File tempFile) {
        this.connection = connection;
        this.tempFile = tempFile;
    }

    @Override
    public void run() {
        try (InputStream in = connection.getInputStream();
             RandomAccessFile out = new RandomAccessFile(tempFile, "rw")) {
            byte[] buffer = new byte[8192];
            int n;
            while (!stalled && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                downloadedSize += n;
            }
            if (stalled) {
                downloadedSize = -1;
            }
        } catch (Exception e) {
            downloadedSize = -1;
        }
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    /** Marks the copy as stalled: it stops at the next read and reports -1. */
    public void setStalled(boolean stalled) {
        this.stalled = stalled;
    }
}
