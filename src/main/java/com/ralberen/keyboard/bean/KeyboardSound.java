package com.ralberen.keyboard.bean;

import android.os.Handler;
import android.os.Looper;

import com.ralberen.keyboard.core.ApiClient;
import com.ralberen.keyboard.core.SoundManager;
import com.ralberen.keyboard.network.exception.ChocolateIMEException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A key sound of the sound lists: a bundled one (a raw resource or asset) or one the server offers
 * for download into a file. Selecting it makes it the keyboard's sound (SoundManager).
 */
public class KeyboardSound {

    /** Hears the end of a download: result 0 on success, else the error code. */
    public interface OnDownloadedListener {
        void onDownloaded(int result, ChocolateIMEException e, KeyboardSound sound);
    }

    private String name;
    private String signature;
    /** Bundled with the app (raw resource or asset). */
    protected boolean local;
    /** Raw resource of a bundled sound, 0 for none. */
    protected int rawResId;
    /** Asset path of a bundled sound. */
    protected String assetPath;
    /** The file of a downloaded sound (or of a theme's sound). */
    protected String filePath;
    /** Where a remote sound is downloaded from. */
    protected String downloadUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /** The kind of sound, as the delete dialog names it. */
    public String getTypeName() {
        return "";
    }

    public boolean isSelected() {
        return SoundManager.getInstance().isSelected(this);
    }

    public void select() {
        SoundManager.getInstance().select(this);
    }

    public boolean supportDownload() {
        return downloadUrl != null;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isDownloaded() {
        return filePath != null && new File(filePath).isFile();
    }

    /** Removes a downloaded sound's file. */
    public void delete() {
        if (!local && filePath != null) {
            new File(filePath).delete();
        }
    }

    /** Fetches the sound into its file off the main thread; the listener hears on the main thread. */
    public void download(final OnDownloadedListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = 0;
                ChocolateIMEException error = null;
                try {
                    fetch();
                } catch (ChocolateIMEException e) {
                    result = e.getCode();
                    error = e;
                } catch (Exception e) {
                    result = -1;
                    error = new ChocolateIMEException(-1, e.getMessage());
                }
                final int code = result;
                final ChocolateIMEException exception = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDownloaded(code, exception, KeyboardSound.this);
                        }
                    }
                });
            }
        }).start();
    }

    private void fetch() throws Exception {
        if (downloadUrl == null || filePath == null) {
            throw new ChocolateIMEException(-1, "nothing to download");
        }
        Response response = ApiClient.executeRequest(new Request.Builder().url(downloadUrl).build());
        if (response == null || !response.isSuccessful() || response.body() == null) {
            if (response != null && response.body() != null) {
                response.close();
            }
            throw new ChocolateIMEException(-1, response == null ? "no answer" : "HTTP " + response.code());
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File part = new File(filePath + ".part");
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(part);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
        if (!part.renameTo(file)) {
            throw new ChocolateIMEException(-1, "cannot write " + filePath);
        }
    }

    public int getRawResId() {
        return rawResId;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public String getFilePath() {
        return filePath;
    }
}
